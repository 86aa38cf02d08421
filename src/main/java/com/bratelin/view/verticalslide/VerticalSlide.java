/*
 * Stacks its children as full-height pages whose position is set by mCurrentPage and moves them
 * with a ViewDragHelper. DragCallback captures only the shown page, clamps its travel and moves
 * the other page by the same dy so the two stay joined. On release it settles to the other page or
 * back, depending on the threshold. When dragging or settling ends, the page is recomputed from
 * the first child's top and the listeners are told. computeScroll advances the settle animations
 * started on release and by scrollToPage.
 */
package com.bratelin.view.verticalslide;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two full-height pages, one above the other (its first two children): dragging the first page up past a
 * threshold shows the second, dragging the second down shows the first again. Scrolling children
 * (vertical.VerticalScrollView, vertical.VerticalListView) keep the gesture while they can still scroll.
 */
public class VerticalSlide extends ViewGroup {

    public interface OnShowNextPageListener {
        void onDragIdled();

        void onShowFirstPage();

        void onShowNextPage();
    }

    /**
     * Declares no methods of its own; it has the same callbacks as OnShowNextPageListener.
     */
    public interface OnNextPageDragListener extends OnShowNextPageListener {
    }

    public interface OnFirstPageDragListener {
        void onFirstViewDragCancel();

        void onFirstViewDragSucceed();
    }

    private final ViewDragHelper mDragHelper;
    /**
     * 80 dp in pixels, for example 240 px at density 3. It is the distance a page must travel
     * before it turns.
     */
    private final int mThreshold;
    private OnShowNextPageListener mOnShowNextPageListener;
    private OnFirstPageDragListener mOnFirstPageDragListener;
    /**
     * 0 or 1; it is the index of the child that can be captured and sets the layout when no drag
     * is under way.
     */
    private int mCurrentPage;
    private boolean mSlideEnabled = true;
    /**
     * Whether the first page was last past the threshold, so onFirstViewDragSucceed and
     * onFirstViewDragCancel fire only when the threshold is crossed; it is cleared when the drag
     * goes idle.
     */
    private boolean mPastThreshold;

    public VerticalSlide(Context context) {
        this(context, null);
    }

    public VerticalSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (80 * getResources().getDisplayMetrics().density);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setOnShowNextPageListener(OnShowNextPageListener listener) {
        mOnShowNextPageListener = listener;
    }

    public void setOnFirstPageDragListener(OnFirstPageDragListener listener) {
        mOnFirstPageDragListener = listener;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void disableSlide() {
        mSlideEnabled = false;
    }

    /**
     * Before the first layout (height 0), it only records the page for onLayout to use. Afterwards
     * it animates the first child, and any page other than 0 means the second page.
     * onViewPositionChanged moves the other page along, and the idle callback then updates
     * mCurrentPage.
     */
    public void scrollToPage(int page) {
        if (getHeight() == 0) {
            mCurrentPage = page;
            requestLayout();
        } else if (mDragHelper.smoothSlideViewTo(getChildAt(0), 0, page == 0 ? 0 : -getHeight())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // While a drag or settle is under way, the first child's current top is kept so a relayout
        // does not snap the pages. Otherwise mCurrentPage decides: with a height of 1000 and page
        // 1, the first child spans -1000..0 and the second spans 0..1000.
        int top = mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE && getChildCount() > 0
                ? getChildAt(0).getTop() : (mCurrentPage == 0 ? 0 : -height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top + i * height, r - l, top + (i + 1) * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Needs at least two pages; the helper decides when a move passes the touch slop and
        // starts a drag.
        return mSlideEnabled && getChildCount() > 1 && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSlideEnabled || getChildCount() < 2) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settling view one step, and frames keep being requested until the
        // helper reports it is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the page currently shown can be dragged.
            return child == getChildAt(mCurrentPage);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero vertical range lets the helper start vertical drags on this page.
            return getHeight();
        }

        /** The first page moves between -height and 0, the second between 0 and height. */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            int min = child == getChildAt(0) ? -getHeight() : 0;
            // For example, with a height of 1000, dragging the first page to -1200 holds it at
            // -1000.
            return Math.max(min, Math.min(min + getHeight(), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The other page gets the same dy, so the pages stay edge to edge during drags and
            // settles.
            View other = getChildAt(changedView == getChildAt(0) ? 1 : 0);
            other.offsetTopAndBottom(dy);
            if (mCurrentPage == 0 && mOnFirstPageDragListener != null) {
                // How far the first page has moved up; with a threshold of 240, a top of -300
                // counts as past.
                boolean past = -getChildAt(0).getTop() > mThreshold;
                if (past != mPastThreshold) {
                    mPastThreshold = past;
                    if (past) {
                        mOnFirstPageDragListener.onFirstViewDragSucceed();
                    } else {
                        mOnFirstPageDragListener.onFirstViewDragCancel();
                    }
                }
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Only the distance decides, not the velocity. A second page dragged down to a top of
            // 300 (threshold 240) settles at height, which brings the first page back to 0.
            boolean turn = Math.abs(releasedChild.getTop()) > mThreshold;
            int top;
            if (releasedChild == getChildAt(0)) {
                top = turn ? -getHeight() : 0;
            } else {
                top = turn ? getHeight() : 0;
            }
            // The helper returns true while motion remains; the invalidation starts the
            // computeScroll frames.
            if (mDragHelper.settleCapturedViewAt(0, top)) {
                ViewCompat.postInvalidateOnAnimation(VerticalSlide.this);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            mPastThreshold = false;
            // The second page counts as shown only when the first page is fully up, at -height.
            int page = getChildAt(0).getTop() <= -getHeight() ? 1 : 0;
            // Page-change callbacks fire only when the page actually changed, and onDragIdled
            // fires on every idle; mCurrentPage is updated even when no listener is set.
            if (mOnShowNextPageListener != null) {
                if (page != mCurrentPage) {
                    mCurrentPage = page;
                    if (page == 1) {
                        mOnShowNextPageListener.onShowNextPage();
                    } else {
                        mOnShowNextPageListener.onShowFirstPage();
                    }
                }
                mOnShowNextPageListener.onDragIdled();
            }
            mCurrentPage = page;
        }
    }
}
