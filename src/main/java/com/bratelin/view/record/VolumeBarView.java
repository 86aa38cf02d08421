/*
 * Draws a meter of eight bars that grow taller from left to right. setVolumeValue clamps the level
 * and calls invalidate(). onDraw then gives the first mVolume bars the lit colour and the
 * remaining bars the unlit one.
 */
package com.bratelin.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording volume meter: 8 bars of rising height, as many lit as the volume level (0..8).
 */
public class VolumeBarView extends View {

    private static final int BAR_COUNT = 8;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mVolume;

    public VolumeBarView(Context context) {
        super(context);
    }

    public VolumeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVolumeValue(int volume) {
        // Out-of-range input is clamped, so 12 becomes 8 and -3 becomes 0, and onDraw never lights
        // more bars than exist.
        mVolume = Math.max(0, Math.min(BAR_COUNT, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BAR_COUNT;
        for (int i = 0; i < BAR_COUNT; i++) {
            mPaint.setColor(i < mVolume ? Color.parseColor("#2DAF5A") : Color.parseColor("#E0E0E0"));
            // Bar i reaches (i + 1) / 8 of the view height, so with a height of 80, bar 0 spans
            // 70..80 and bar 7 spans 0..80.
            float top = getHeight() * (1 - (i + 1) / (float) BAR_COUNT);
            // Each bar fills the middle half of its slot and leaves a quarter slot empty on either
            // side.
            canvas.drawRect(slot * i + slot / 4, top, slot * (i + 1) - slot / 4, getHeight(), mPaint);
        }
    }
}
