/*
 * Stacks a plain ListView and a FrameLayout that holds the pinned header over it. SectionAdapter
 * wraps the StickyListHeadersAdapter and returns SectionRow views, which show a header above the
 * item on each section's first row. On every scroll, the list's internal listener calls
 * updateStickyHeader and then forwards the event to the caller's listener. That method binds a new
 * pinned header only when the header id at the top changes, and slides it upward as the next
 * section's row approaches. mStickyHeaderId is shared by updateStickyHeader, setAdapter and the
 * data observer, and the last two reset it to force a rebind.
 */
package com.bratelin.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A ListView whose items are grouped under section headers (StickyListHeadersAdapter): each section's first
 * row shows its header above the item, and the header of the section at the top stays pinned over the list.
 * List positions are those of the wrapped ListView (header views included).
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView mList;
    private final FrameLayout mStickyContainer;
    private StickyListHeadersAdapter mAdapter;
    private AbsListView.OnScrollListener mOnScrollListener;
    private View mStickyHeader;
    /**
     * Long.MIN_VALUE means no header is bound; it is reset on every adapter or data change so the
     * next scroll fetches a fresh header view.
     */
    private long mStickyHeaderId = Long.MIN_VALUE;
    private SectionAdapter mSectionAdapter;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStickyContainer = new FrameLayout(context);
        // Added after the list so it draws on top of it; WRAP_CONTENT makes its height that of the
        // current header.
        addView(mStickyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The list keeps this single internal listener so the sticky header always updates;
        // callers register through setOnScrollListener and get the events forwarded.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateStickyHeader(firstVisibleItem);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Unregistering the old wrapper's observer stops the previous adapter's data changes from
        // resetting mStickyHeaderId or notifying a wrapper that is no longer shown.
        if (mSectionAdapter != null) {
            mSectionAdapter.release();
        }
        mAdapter = adapter;
        // The new adapter's header ids may equal the old ones, so the bound id is cleared to force
        // the next scroll to fetch a header from the new adapter.
        mStickyHeaderId = Long.MIN_VALUE;
        mSectionAdapter = adapter == null ? null : new SectionAdapter(adapter);
        mList.setAdapter(mSectionAdapter);
    }

    /**
     * Takes adapter positions, not list positions, and needs a non-null mAdapter. With header ids
     * 5, 5, 7, positions 0 and 2 start sections and position 1 does not.
     */
    private boolean startsSection(int position) {
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    private void updateStickyHeader(int firstVisibleItem) {
        // Converts a list position to an adapter position: with 2 list header views and
        // firstVisibleItem 3, position is 1. Header views and footers at the top hide the pinned
        // header.
        int position = firstVisibleItem - mList.getHeaderViewsCount();
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            mStickyContainer.setVisibility(GONE);
            return;
        }
        mStickyContainer.setVisibility(VISIBLE);
        long headerId = mAdapter.getHeaderId(position);
        if (headerId != mStickyHeaderId) {
            // The current pinned view is offered as convertView; the container's child is replaced
            // only when the adapter returns a different view.
            View header = mAdapter.getHeaderView(position, mStickyHeader, mStickyContainer);
            if (header != mStickyHeader) {
                mStickyContainer.removeAllViews();
                mStickyContainer.addView(header);
                mStickyHeader = header;
            }
            mStickyHeaderId = headerId;
        }
        // The next section's own header pushes the pinned one up.
        float offset = 0;
        // Child 1 is the row just below the top one. If it starts a section, its own header sits
        // at its top, so the pinned header moves up by the overlap. With a 40 px container, a
        // second-row top of 25 gives an offset of -15, and a top of 60 gives 0.
        View second = mList.getChildAt(1);
        if (second != null && position + 1 < mAdapter.getCount() && startsSection(position + 1)) {
            offset = Math.min(0, second.getTop() - mStickyContainer.getHeight());
        }
        // Set on every pass, so a header that was pushed up returns to 0 once no section boundary
        // is near.
        mStickyContainer.setTranslationY(offset);
    }

    public void addHeaderView(View v) {
        mList.addHeaderView(v);
    }

    public boolean removeHeaderView(View v) {
        return mList.removeHeaderView(v);
    }

    public void addFooterView(View v) {
        mList.addFooterView(v);
    }

    public int getHeaderViewsCount() {
        return mList.getHeaderViewsCount();
    }

    public void setDivider(Drawable divider) {
        mList.setDivider(divider);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mList.setOnItemLongClickListener(listener);
    }

    /**
     * Only stored, because the wrapped list's scroll listener must stay the internal one.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Takes a position in the wrapped list, which counts its header views.
     */
    public void smoothScrollToPosition(int position) {
        mList.smoothScrollToPosition(position);
    }

    /**
     * Calling setOnScrollListener on the returned list would replace the internal listener and
     * stop sticky-header updates.
     */
    public ListView getWrappedList() {
        return mList;
    }

    /** Puts each section's header above its first item. */
    private class SectionAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter mDelegate;
        /**
         * Kept so release() can unregister the same observer instance that was registered.
         */
        private final DataSetObserver mObserver;

        void release() {
            mDelegate.unregisterDataSetObserver(mObserver);
        }

        SectionAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            // A data change clears the bound sticky id and is passed on to the ListView, which
            // rebinds its rows.
            delegate.registerDataSetObserver(mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    mStickyHeaderId = Long.MIN_VALUE;
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    mStickyHeaderId = Long.MIN_VALUE;
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter returns only SectionRows, so a recycled convertView is one; view types
            // come from the delegate, so a row is reused only for the same item type.
            SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView : new SectionRow(getContext());
            // The row's previous item is handed back as the delegate's convertView; a different
            // returned view replaces it as the row's child.
            View item = mDelegate.getView(position, row.item, row);
            if (item != row.item) {
                if (row.item != null) {
                    row.removeView(row.item);
                }
                row.addView(item);
                row.item = item;
            }
            if (startsSection(position)) {
                View header = mDelegate.getHeaderView(position, row.header, row);
                if (header != row.header) {
                    if (row.header != null) {
                        row.removeView(row.header);
                    }
                    // Index 0 places the header above the item inside the vertical row.
                    row.addView(header, 0);
                    row.header = header;
                }
                // A recycled row may have had its header hidden, so it is made visible again here.
                header.setVisibility(VISIBLE);
            } else if (row.header != null) {
                // The header view is kept but hidden, so reusing this row for a section start can
                // rebind it as a convertView.
                row.header.setVisibility(GONE);
            }
            return row;
        }
    }

    /**
     * A vertical LinearLayout with at most one header followed by one item; the fields track the
     * current children so they can be passed back as convert views.
     */
    private static class SectionRow extends LinearLayout {
        View header;
        View item;

        SectionRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
