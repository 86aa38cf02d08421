package com.bratelin.view.verticalslide.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The scrolling list of a VerticalSlide page: it keeps a drag while it can still scroll that way and lets the
 * VerticalSlide take it at its top or bottom edge.
 */
public class VerticalListView extends ListView {

    private float mLastY;

    public VerticalListView(Context context) {
        super(context);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mLastY = holdGesture(this, ev, mLastY);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Asks the parents not to intercept while the view can scroll in the finger's direction; returns the
     * event's y for the next call.
     */
    static float holdGesture(View view, MotionEvent ev, float lastY) {
        if (view.getParent() == null) {
            return ev.getY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                boolean canScroll = dy < 0 ? view.canScrollVertically(1) : dy > 0 ? view.canScrollVertically(-1) : true;
                view.getParent().requestDisallowInterceptTouchEvent(canScroll);
                break;
            default:
                break;
        }
        return ev.getY();
    }
}
