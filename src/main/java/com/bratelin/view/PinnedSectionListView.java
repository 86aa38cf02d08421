/*
 * On each scroll, finds the nearest pinned row at or above the first visible one, keeps a measured
 * copy of that row's view, and draws it over the list's top in dispatchDraw. Pinned rows are those
 * whose view type the unwrapped adapter's isItemViewTypePinned accepts. The list's own scroll
 * listener drives updatePinnedSection and forwards to any listener the caller sets. A data change
 * only marks the pinned row stale, so the view is rebuilt on the next scroll.
 */
package com.bratelin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows (the view types the adapter calls pinned) stay pinned at the top while
 * their section scrolls under them; the next section row pushes the pinned one up.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The list's real scroll listener is installed once in the constructor through super;
     * setOnScrollListener only fills this slot.
     */
    private OnScrollListener mDelegateOnScrollListener;
    private View mPinnedView;
    /**
     * -1 means no pinned row. Any value that differs from the current section forces the pinned
     * view to be rebuilt.
     */
    private int mPinnedPosition = -1;
    /**
     * Zero or negative: how far the next section row pushes the pinned view up.
     */
    private int mPinnedOffset;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedSection(firstVisibleItem, visibleItemCount);
                if (mDelegateOnScrollListener != null) {
                    mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateOnScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            // Unhooks the observer from the old adapter so its changes no longer reset this list.
            getAdapter().unregisterDataSetObserver(mDataSetObserver);
        }
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        ListAdapter inner = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        return inner instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedSection(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (adapter != null) {
            // Walks back from the first visible row. The min guards against a first index past the
            // end, and an empty adapter skips the loop.
            for (int p = Math.min(firstVisibleItem, adapter.getCount() - 1); p >= 0; p--) {
                if (isPinned(p)) {
                    section = p;
                    break;
                }
            }
        }
        if (section < 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // The old pinned view is offered for reuse as convertView.
            View view = adapter.getView(section, mPinnedView, this);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(generateDefaultLayoutParams());
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Gives the exact width of the list's content box and a free height, so the row takes
            // its natural height.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }
        mPinnedOffset = 0;
        // The loop starts at 1 because child 0 is the first visible row, which the pinned view
        // covers.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(firstVisibleItem + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // The next section row's top minus the pinned height, capped at 0: with a 40 px
                // pinned view and the next section at top 25, the offset is -15.
                mPinnedOffset = Math.min(0, top - mPinnedView.getHeight());
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pinned view is drawn after the children so it covers the rows under it.
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            // The clip keeps a pushed-up pinned view out of the top and side padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            drawChild(canvas, mPinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
