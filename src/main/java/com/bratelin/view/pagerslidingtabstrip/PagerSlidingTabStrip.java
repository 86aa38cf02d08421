/*
 * Builds one equal-width tab per pager page in a horizontal container inside this scroll view, and
 * draws a 2 dp bar under the tabs. setViewPager must be called first: it installs a listener on
 * the pager and builds the tabs, and notifyDataSetChanged reads the pager it stores. Scroll
 * callbacks store the position and offset that onDraw uses to slide the bar between tabs. Page
 * selection marks the matching tab selected, and each callback is then passed to the listener set
 * through setOnPageChangeListener.
 */
package com.bratelin.view.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs for a ViewPager, one TextView per page title, sharing the width; a line under the tabs follows the
 * pager's scroll and a tapped tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final List<TextView> mTvTabs = new ArrayList<TextView>();
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    /**
     * The caller's listener; the strip's own listener on the pager forwards every callback to it.
     */
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the view's width so the weighted tabs share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Needed for onDraw to run and paint the indicator.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.parseColor("#2DAF5A"));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Builds the tabs right away so they match the adapter present now.
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's titles. */
    public void notifyDataSetChanged() {
        // Old tabs are dropped so repeated calls do not add duplicates.
        mTabsContainer.removeAllViews();
        mTvTabs.clear();
        int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The click listener captures this final copy, so each tab selects its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTvTabs.add(tab);
        }
        // Starts the bar and the selection at the pager's current page.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabSelection(mCurrentPosition);
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTvTabs.size(); i++) {
            mTvTabs.get(i).setSelected(i == position);
        }
    }

    public List<TextView> getTvTabs() {
        // Returns the live list rather than a copy, so callers can style tabs, and any change to
        // the list affects onDraw and selection.
        return mTvTabs;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw when there are no tabs, or when a stale position lies past the
        // last tab after the adapter shrank.
        if (mTvTabs.isEmpty() || mCurrentPosition >= mTvTabs.size()) {
            return;
        }
        View tab = mTvTabs.get(mCurrentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves both edges toward the next tab by the scroll fraction: tab 0 at 0–100 and tab 1 at
        // 100–200 with offset 0.25 gives 25–125.
        if (mCurrentOffset > 0 && mCurrentPosition + 1 < mTvTabs.size()) {
            View next = mTvTabs.get(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The bar is 2 dp high and flush with the bottom edge.
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), mIndicatorPaint);
    }
}
