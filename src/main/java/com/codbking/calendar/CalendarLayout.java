/*
 * Places a month (a CalendarDateView) above a content view and moves both by a fold offset
 * computed in onLayout. The offset comes from mType plus the live mDragOffset of a touch drag. The
 * content moves up by the full offset, and the month moves up only until the selected week's row
 * reaches the top. onInterceptTouchEvent starts a drag once a move passes the touch slop in the
 * direction the current type allows. onTouchEvent then tracks the offset and relays the views on
 * each move, and on release switches the type if the drag went past a third of the fold range.
 */
package com.codbking.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the month (first child, a CalendarDateView) above a content view (second child). Type 1 folds the
 * month to the week of the selected day, the content moving up under it; type 0 shows the whole month. With
 * gestures on, dragging up folds and dragging down (while the content is at its top) opens.
 */
public class CalendarLayout extends ViewGroup {

    public static final int TYPE_OPEN = 0;
    public static final int TYPE_FOLD = 1;

    /**
     * The platform's minimum travel before a move counts as a drag.
     */
    private final int mTouchSlop;
    private int mType = TYPE_OPEN;
    private boolean mGestureEnabled;
    private float mDownY;
    /**
     * Finger travel since the drag was taken, negative when moving up; it is 0 whenever no drag is
     * under way.
     */
    private float mDragOffset;
    /**
     * Set by onInterceptTouchEvent once a drag qualifies, and cleared on up or cancel.
     */
    private boolean mDragging;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setType(int type) {
        mType = type;
        // Takes effect on the next layout, without animation.
        requestLayout();
    }

    public void setGestureEnabled(boolean enabled) {
        mGestureEnabled = enabled;
    }

    private CalendarDateView getDateView() {
        return (CalendarDateView) getChildAt(0);
    }

    /** How far the content moves up when folded. */
    private int getFoldRange() {
        // Five of the six week rows; integer division comes first, so heights of 600 and 601 both
        // give 500.
        return getChildAt(0).getMeasuredHeight() / 6 * 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View month = getChildAt(0);
        measureChild(month, widthMeasureSpec, heightMeasureSpec);
        int height = month.getMeasuredHeight();
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content != null && content.getVisibility() != GONE) {
            boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
            // With an exact height, the content gets the space under the open month plus the fold
            // range, so it still fills the view when folded. An exact height of 1000, a month of
            // 600 and a fold of 500 give 900.
            int rest = MeasureSpec.getSize(heightMeasureSpec) - height + getFoldRange();
            content.measure(widthMeasureSpec, exact
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, rest), MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            height += content.getMeasuredHeight();
        }
        // resolveSize caps the summed height at the available size under AT_MOST.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View month = getChildAt(0);
        int monthHeight = month.getMeasuredHeight();
        float folded = mType == TYPE_FOLD ? getFoldRange() : 0;
        // The fold base minus the drag, clamped to 0..range. While open, a drag of -200 gives 200;
        // while folded (500), a drag of +150 gives 350.
        int offset = (int) Math.max(0, Math.min(getFoldRange(), folded - mDragOffset));
        // The top of the selected week's row: row 3 of a 600 px month is at 300.
        int rowTop = getDateView().getSelectedRow() * (monthHeight / 6);
        // The month moves up with the offset but never past rowTop, so the selected row stops at
        // the top while the content keeps rising. An offset of 500 with a rowTop of 300 puts the
        // month at -300.
        int monthTop = -Math.min(offset, rowTop);
        month.layout(0, monthTop, r - l, monthTop + monthHeight);
        if (getChildCount() > 1) {
            View content = getChildAt(1);
            int top = monthHeight - offset;
            content.layout(0, top, r - l, top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mGestureEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Folding is taken only while open; opening is taken only while folded and with
                // the content scrolled to its top.
                boolean up = dy < -mTouchSlop && mType == TYPE_OPEN;
                boolean down = dy > mTouchSlop && mType == TYPE_FOLD && !getChildAt(1).canScrollVertically(-1);
                if (up || down) {
                    // Resetting the reference makes the drag offset start at 0 when the drag is
                    // taken, so the views do not jump by the slop.
                    mDownY = ev.getY();
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mGestureEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // The offset is measured from the point where the drag was taken; each move
                    // triggers a relayout that recomputes the positions.
                    mDragOffset = event.getY() - mDownY;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag must pass a third of the fold range to switch: with a range of 500, more
                // than about 166.7 px. Upward drags fold and downward drags open.
                if (mDragging && Math.abs(mDragOffset) > getFoldRange() / 3f) {
                    mType = mDragOffset < 0 ? TYPE_FOLD : TYPE_OPEN;
                }
                // Clearing the offset and relaying out snaps the views to the position of the
                // possibly new type.
                mDragging = false;
                mDragOffset = 0;
                requestLayout();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
