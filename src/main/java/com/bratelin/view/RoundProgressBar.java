/*
 * Draws a circular progress ring: a full track circle and, over it, an arc whose sweep is the
 * share of progress in max. Colours and ring width come from layout attributes at construction,
 * with defaults when absent. setProgress() clamps the value to max and asks for a redraw, and
 * onDraw() turns the current progress and max into an arc angle.
 */
package com.bratelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bratelin.R;
import com.bratelin.tools.LogUtil;

public class RoundProgressBar extends View {
    private static final String TAG = "RoundProgressBar";

    private int progressBarColor;
    private int progressBarBackground;
    private Paint mPaint;
    /**
     * Starts at 50 out of 100, so a ring with no progress set draws half full.
     */
    private int progress = 50;
    private int max = 100;
    /**
     * Stroke width in pixels, used for both the track and the progress arc.
     */
    private float roundProgressWidth;

    /**
     * Every constructor creates the paint and then reads attributes, passing null attrs here so
     * only defaults apply.
     */
    public RoundProgressBar(Context context) {
        super(context);
        initPaint();
        initAttrs(context, null);
        LogUtil.d(TAG, "RoundProgressBar: construct -1");

    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        initAttrs(context, attrs);
        LogUtil.d(TAG, "RoundProgressBar: construct -2");
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initAttrs(context, attrs);
        LogUtil.d(TAG, "RoundProgressBar: construct -3");
    }



    private void initAttrs(Context context, @Nullable AttributeSet attrs) {
        // The typed array must be recycled after reading, which is done at the end.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Both colours fall back to the same opaque green when the attributes are missing.
        progressBarColor = mTypedArray.getColor(R.styleable.RoundProgressBar_ringColor, 0xFF00FF00);
        progressBarBackground = mTypedArray.getColor(R.styleable.RoundProgressBar_ringTrackColor, 0xFF00FF00);
        // Ring width defaults to 10 pixels when not given in the layout.
        roundProgressWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_ringBreadth, (float)10.0);
        LogUtil.d(TAG, "RoundProgressBar: roundProgressWidth ="+roundProgressWidth);
        mTypedArray.recycle();
    }



    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }


    /**
     * Does not redraw; the new maximum shows on the next draw, such as the next setProgress().
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }

        this.max = max;
    }




    /**
     * Negative progress throws, and values above max are clamped to max.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // For example, with max 100, a progress of 150 is stored as 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate lets progress be set from a thread other than the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.d(TAG, "onDraw: ");
        // The centre comes from the width alone and is used for both axes, so the ring assumes a
        // square view.
        int centre = getWidth() / 2;

        // Pulls the radius in by half the stroke so the ring's outer edge stays inside the view,
        // e.g. width 200 and stroke 10 give centre 100 and radius 95.
        int radius = (int) (centre - roundProgressWidth / 2);  //圆环的半径

        mPaint.setColor(progressBarBackground);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundProgressWidth);
        mPaint.setAntiAlias(true);

        // The track is drawn first so the progress arc paints over it.
        canvas.drawCircle(centre, centre, radius, mPaint);

        // The bounding box of the same circle, so the arc lies exactly on the track.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        mPaint.setStrokeWidth(roundProgressWidth);
        mPaint.setColor(progressBarColor);

        // Starts at -90 degrees, the top, and sweeps clockwise by progress * 360 / max in integer
        // maths, e.g. 50 of 100 gives 180; a max of 0 draws nothing.
        canvas.drawArc(oval, -90, max == 0 ? 0 : ((progress * 360) / max), false, mPaint);
    }

}
