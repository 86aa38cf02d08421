/*
 * Shows one month as a 6×7 grid of day cells, taking its 42 days once from
 * CalendarUtil.getMonthDays when the view is built. setAdapter and setSelectedDay both end in
 * bindCells, which asks the adapter for one view per day and places it at the child index equal to
 * the day's position. onMeasure and onLayout then split the view's width into 7 columns and its
 * height into 6 rows, centring each cell in its slot. The selected index lives in
 * mSelectedPosition and is passed to the adapter so it can draw the selected cell differently.
 */
package com.codbking.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The grid of one month: 6 rows of 7 day cells whose views come from a CalendarAdapter.
 */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CalendarBean bean);
    }

    /**
     * Always 42 days, Sunday first; each day's mothFlag is -1, 0 or 1 for the month before, this
     * month or the month after.
     */
    private final List<CalendarBean> mDays;
    private CalendarAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no cell is selected; otherwise it is an index into mDays and the matching child.
     */
    private int mSelectedPosition = -1;

    public CalendarView(Context context, int year, int moth) {
        super(context);
        mDays = CalendarUtil.getMonthDays(year, moth);
    }

    public void setAdapter(CalendarAdapter adapter) {
        mAdapter = adapter;
        bindCells();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public List<CalendarBean> getDays() {
        return mDays;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /** Selects the cell of the given yyyy-MM-dd day of this month (a day of another month clears it). */
    public void setSelectedDay(String day) {
        // Cleared first, so a day that matches nothing, or one from a neighbouring month, leaves
        // no selection.
        mSelectedPosition = -1;
        for (int i = 0; i < mDays.size(); i++) {
            // Only cells with mothFlag 0 can match, because the day before and the day after the
            // month show up as trailing and leading cells.
            if (mDays.get(i).mothFlag == 0 && mDays.get(i).toString().equals(day)) {
                mSelectedPosition = i;
            }
        }
        bindCells();
    }

    private void bindCells() {
        // Without an adapter no cells are created, so the view stays empty until setAdapter is
        // called.
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mDays.size(); i++) {
            final int position = i;
            // getChildAt returns null on the first bind, so the adapter sees no old view to reuse.
            View old = getChildAt(i);
            View cell = mAdapter.getView(old, this, mDays.get(i), i, i == mSelectedPosition);
            // When the adapter hands back the same view it is already in place; otherwise the new
            // view replaces the old one at the same index.
            if (cell != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(cell, i);
            }
            // The listener is set again on every bind, replacing the previous one, and captures
            // the final copy of the loop index.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only records the position and forwards it to the listener; the
                    // cells are not bound again here.
                    mSelectedPosition = position;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, mDays.get(position));
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Every cell gets exactly a seventh of the width and chooses its own height, e.g. a
            // 700 px width makes each cell 100 px wide.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width / 7, MeasureSpec.EXACTLY), 0, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Unless the parent fixes the height, the grid is six times the tallest cell; with no
        // children that comes to 0.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : rowHeight * 6;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float cellWidth = (r - l) / 7f;
        float rowHeight = (b - t) / 6f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each cell is centred in its slot: with 100 px columns and an 80 px wide child, cell
            // 9 (column 2, row 1) starts at 200 + 10 = 210 px.
            int left = (int) (cellWidth * (i % 7) + (cellWidth - child.getMeasuredWidth()) / 2);
            int top = (int) (rowHeight * (i / 7) + (rowHeight - child.getMeasuredHeight()) / 2);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // addView(cell, i) passes no layout params, so a cell that has none gets these and wraps
        // its content.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
