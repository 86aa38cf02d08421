package com.bratelin.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * Scroll listener that enables a SwipeRefreshLayout only while an AbsListView's first visible row
 * is not scrolled upward.
 */
public class CompatSRLScrollListener implements AbsListView.OnScrollListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    public static CompatSRLScrollListener newInstance(SwipeRefreshLayout swipeRefreshLayout) {
        return new CompatSRLScrollListener(swipeRefreshLayout);
    }

    public CompatSRLScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // only allow pull-to-refresh when the list is scrolled to the very top
        int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ?
                0 : view.getChildAt(0).getTop();
        if ( swipeRefreshLayout != null) {
            // A null or empty list gives position 0, so refresh stays enabled. A first row with a
            // negative top, or a first visible item other than position 0, disables it.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }
    }
}
