package com.bratelin.view.SpringIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A page indicator for a ViewPager: one dot per page and a coloured dot that slides (and stretches) from page
 * to page as the pager scrolls.
 */
public class SpringIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mPosition;
    private float mOffset;

    public SpringIndicator(Context context) {
        super(context);
    }

    public SpringIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mPosition = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        mPaint.setColor(Color.parseColor("#C7C7CD"));
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + gap * i, y, radius, mPaint);
        }
        // The head leads in the first half of a scroll and the tail follows in the second half.
        float head = startX + gap * (mPosition + Math.min(1f, mOffset * 2));
        float tail = startX + gap * (mPosition + Math.max(0f, mOffset * 2 - 1));
        mPaint.setColor(Color.parseColor("#2DAF5A"));
        canvas.drawCircle(head, y, radius, mPaint);
        canvas.drawCircle(tail, y, radius, mPaint);
        canvas.drawRect(tail, y - radius, head, y + radius, mPaint);
    }
}
