/*
 * Touch listener for a ListView inside a SwipeRefreshLayout. It turns pull-to-refresh on only when
 * the finger moves down while the list's first visible row is position 0, and turns it off when
 * the finger moves down anywhere else in the list.
 */
package com.bratelin.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class TouchListenerForSwipeRefresh implements View.OnTouchListener {
    private final ListView listview;
    private final SwipeRefreshLayout swipeRefreshLayout;
    int mLastY = 0;

    public TouchListenerForSwipeRefresh(ListView listview, SwipeRefreshLayout swipeRefreshLayout) {
        this.listview = listview;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // For example, with mLastY 100, y 130 and first visible position 0, refresh is
                // enabled. Upward moves keep whatever setting was last made.
                if (y > mLastY) {
                    if (listview.getFirstVisiblePosition() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    } else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
                mLastY = y;
                break;
            default:
                break;
        }
        // Returning false lets the list handle the touch as usual.
        return false;
    }

}
