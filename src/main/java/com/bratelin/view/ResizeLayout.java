/*
 * Forwards every size change of this RelativeLayout to the one listener set with
 * setOnResizeListener.
 */
package com.bratelin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that reports its size changes, e.g. when the soft keyboard shows or hides.
 */
public class ResizeLayout extends RelativeLayout {

    private OnResizeListener mListener;

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            // Called after the layout's own handling, with the new size then the old one; on the
            // first layout the old size is 0 × 0.
            mListener.OnResize(w, h, oldw, oldh);
        }
    }
}
