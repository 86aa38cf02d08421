package com.bratelin.view.verticalslide.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scrolling first page of a VerticalSlide: it keeps a drag while it can still scroll that way and lets
 * the VerticalSlide take it at its top or bottom edge.
 */
public class VerticalScrollView extends ScrollView {

    private float mLastY;

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mLastY = VerticalListView.holdGesture(this, ev, mLastY);
        return super.dispatchTouchEvent(ev);
    }
}
