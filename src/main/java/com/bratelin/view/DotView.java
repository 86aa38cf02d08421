/*
 * Draws one filled circle whose colour follows the view's selected state. setSelected and
 * setDotColorNormal both invalidate, so a colour change shows at once.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dot: a page indicator (selected or not) or a chart legend mark in its series colour.
 */
public class DotView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDotColorNormal = Color.parseColor("#C7C7CD");
    private int mDotColorSelected = Color.parseColor("#008ED2");

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColorNormal(int color) {
        mDotColorNormal = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // onDraw picks the colour from isSelected, so a state change needs a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(isSelected() ? mDotColorSelected : mDotColorNormal);
        // Half the shorter side keeps the circle inside the view: a 20 × 30 view gives radius 10,
        // centred.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
