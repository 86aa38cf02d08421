/*
 * A ViewPager of 2401 month pages, with page MONTHS_AROUND being the month when the view was
 * built. Months are counted as year * 12 + month - 1, and a page's position is that count minus
 * mBaseMonths. The selected day is kept as a yyyy-MM-dd string shared by the pages. A click on any
 * page sets it, new pages receive it, and setSelectDay pushes it to the live pages.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every live page, which
 * is how a new CalendarAdapter takes effect.
 */
package com.codbking.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

/**
 * Pages of months (a CalendarView each), swiped left and right, starting at the current month; one day is
 * selected. notifyDataSetChanged on its adapter binds the shown months again.
 */
public class CalendarDateView extends ViewPager {

    /** Pages reach this many months before and after the month the view started in. */
    private static final int MONTHS_AROUND = 1200;

    /**
     * The month count of page 0, which is the start month's count minus 1200, so the middle page
     * maps back to the start month.
     */
    private final int mBaseMonths;
    private CalendarAdapter mCalendarAdapter;
    private CalendarView.OnItemClickListener mOnItemClickListener;
    /**
     * Stored in CalendarBean.toString form, so it compares directly with each day's string.
     */
    private String mSelectedDay;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] ymd = CalendarUtil.getYMD(new Date());
        mBaseMonths = ymd[0] * 12 + ymd[1] - 1 - MONTHS_AROUND;
        mSelectedDay = new CalendarBean(ymd[0], ymd[1], ymd[2]).toString();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // 1200 months on either side plus the start month.
                return MONTHS_AROUND * 2 + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int months = mBaseMonths + position;
                // Divides the month count into year and 1-based month: a count of 100 gives year 8
                // and month 5.
                CalendarView view = new CalendarView(getContext(), months / 12, months % 12 + 1);
                // The page position serves as tag so getSelectedRow can find the shown page with
                // findViewWithTag.
                view.setTag(position);
                view.setOnItemClickListener(new CalendarView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View cell, int index, CalendarBean bean) {
                        // Pages created later read this field, so they show the latest clicked
                        // day.
                        mSelectedDay = bean.toString();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(cell, index, bean);
                        }
                    }
                });
                view.setAdapter(mCalendarAdapter);
                view.setSelectedDay(mSelectedDay);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Makes every notifyDataSetChanged destroy and re-create the live pages.
                return POSITION_NONE;
            }
        });
        // Starts on the middle page, the start month, without animation.
        setCurrentItem(MONTHS_AROUND, false);
    }

    public void setCalendarAdapter(CalendarAdapter adapter) {
        mCalendarAdapter = adapter;
        // Rebuilds the live pages so they bind the new adapter.
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Shows the date's month with the date selected. */
    public void setSelectDay(Date date) {
        int[] ymd = CalendarUtil.getYMD(date);
        mSelectedDay = new CalendarBean(ymd[0], ymd[1], ymd[2]).toString();
        // Reverses the instantiateItem mapping; ViewPager clamps a date outside the 2401 pages to
        // the first or last page.
        setCurrentItem(ymd[0] * 12 + ymd[1] - 1 - mBaseMonths, false);
        // The pager's children are the live CalendarView pages, each of which is given the new
        // selection.
        for (int i = 0; i < getChildCount(); i++) {
            ((CalendarView) getChildAt(i)).setSelectedDay(mSelectedDay);
        }
    }

    public void today() {
        setSelectDay(new Date());
    }

    public void toPreviousMonth() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    public void toNextMonth() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    /** The selected day if the shown month holds it, else the first day of the shown month. */
    public Date getCurrentDate() {
        int months = mBaseMonths + getCurrentItem();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(months / 12, months % 12, 1);
        // Compares the shown month's "yyyy-MM-" prefix (8 characters) with the selected day. With
        // a prefix of "0008-05-" and a selection of "0008-05-17", substring(8) gives day 17.
        if (mSelectedDay.startsWith(new CalendarBean(months / 12, months % 12 + 1, 1).toString().substring(0, 8))) {
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mSelectedDay.substring(8)));
        }
        return c.getTime();
    }

    /** The grid row (0..5) of the selected day in the shown month, 0 if it holds none. */
    int getSelectedRow() {
        CalendarView view = (CalendarView) findViewWithTag(getCurrentItem());
        // Rows are 7 cells wide, so selected position 17 is in row 2.
        return view == null || view.getSelectedPosition() < 0 ? 0 : view.getSelectedPosition() / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height is not exact, the first page is measured unconstrained and its height is
        // used exactly, so the pager takes the height of one month grid.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
