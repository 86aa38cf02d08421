/*
 * Feeds a swipe-menu RecyclerView with a list of space tables, optionally preceded by a header row
 * at position 0, so each table sits one position past its list index. The header holder writes its
 * views into adapter fields, and the notice, empty-state and feed methods update those shared
 * views. Calls made before the header exists are kept in the notice field or a flag and replayed
 * when the header holder is built. The header's two feed rows loop through the stream entries:
 * showFeed fills the rows and calls flip, and each cycle's end starts the next until visibility
 * turns off or the animator is cancelled. Drag moves reorder the backing list and set a flag that
 * hasMoved reads once.
 */
package com.bratelin.adapter.recyclertablelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.config.Config;
import com.bratelin.model2.Notice;
import com.bratelin.model2.SpaceStream;
import com.bratelin.model2.SpaceTable;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.SpaceFeedActivity;
import com.bratelin.view.htmltextview.AppIconTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the header's feed row and "more" link, and receives drag
 * callbacks through ItemTouchHelperAdapter.
 */
public class RecyclerTableListAdapter extends SwipeMenuAdapter<RecyclerTableListAdapter.ItemViewHolder> implements View.OnClickListener, ItemTouchHelperAdapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * Backing list; with a header, the table at index i is shown at adapter position i + 1.
     */
    private final List<SpaceTable> mItems = new ArrayList<SpaceTable>();
    /**
     * Set once a notice has been written into the header views; from then on showNotice ignores
     * new notices.
     */
    private boolean mIsHeaderShow;
    /**
     * Notice waiting for the header views or currently shown; cleared when the user closes it.
     */
    private Notice mNotice;
    private int mSpaceId;
    private Activity mActivity;
    private TextView mMoreFeed;
    /**
     * Only tested for null here; the header row's content is inflated from the header_space
     * layout.
     */
    private View mHeaderView;
    private LinearLayout mFeedOne;
    private LinearLayout mFeedTwo;
    private TextView mNoticeType;
    private TextView mNoticeTitle;
    private TextView mFeedContentOne;
    private TextView mFeedContentTwo;
    /**
     * This and the other header view fields are null until a HeaderViewHolder is built, so the
     * feed and notice methods need the header to exist first.
     */
    private View mFeedLayout;
    private SimpleDraweeView mAvatarOne;
    private SimpleDraweeView mAvatarTwo;
    private View mHeaderNoticeContainer;
    private View mTableListEmptyView;
    /**
     * The running flip cycle, or null when the loop is stopped.
     */
    private AnimatorSet mFeedAnimationSet;
    private boolean mFeedAnimationStatus = false;
    /**
     * Index of the stream entry most recently brought into view; wraps back to 0 past the end.
     */
    private int mStreamIndex = 0;
    private List<SpaceStream> mSpaceStream = new ArrayList();
    /**
     * Checked by flip at the start of each cycle; false stops the loop at the next cycle rather
     * than mid-slide.
     */
    private boolean mIsVisible = true;
    private boolean mHasMoved = false;
    /**
     * Remembered so a header holder created later shows the same empty state.
     */
    private boolean mTableListIsEmpty = false;

    public RecyclerTableListAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setSpaceId(int spaceId) {
        this.mSpaceId = spaceId;
    }

    public void setData(List<SpaceTable> data) {
        mItems.clear();
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list are not seen.
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        this.mHeaderView = headerView;
        // Inserting at 0 shifts every table row down by one position.
        notifyItemInserted(0);
    }

    public void setSpaceStream(List<SpaceStream> spaceStreams) {
        // A null list is ignored and the previous entries stay.
        if (spaceStreams != null) {
            mSpaceStream.clear();
            mSpaceStream.addAll(spaceStreams);
            notifyDataSetChanged();
        }
    }

    public SpaceTable getItem(int index) {
        // Position 0 and positions past the end give null, so the header never yields a table;
        // with 3 tables, index 3 gives mItems.get(2) and index 4 gives null.
        return (mHeaderView == null || index != 0) && index > 0 && mItems.size() > index - 1 ?
                mItems.get(index - 1) : null;
    }

    public List<SpaceTable> getItems() {
        return this.mItems;
    }

    public boolean hasMoved() {
        // Read-and-clear: returns true once after a drag move, then false until the next move.
        if (mHasMoved) {
            mHasMoved = false;
            return true;
        } else {
            return mHasMoved;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (mHeaderView != null && position == 0) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View view;
        // The header layout is used only when a header view was set.
        if (viewType == TYPE_HEADER && mHeaderView != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_space, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recycler_item_table_list, parent, false);
        }
        return view;
    }

    @Override
    public ItemViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return viewType == TYPE_HEADER && mHeaderView != null ? new HeaderViewHolder(realContentView) : new ItemViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof ItemViewHolder) {
                // Subtracting 1 skips the header row.
                SpaceTable item = mItems.get(position - 1);
                holder.tableName.setText(item.getName());
                // Builds a glyph reference from the icon id for the AppIconTextView to render.
                holder.icon.setIcon("&#xe" + item.getIcon().getId());
                GradientDrawable gd = (GradientDrawable) holder.icon.getBackground();
                // The icon's background must be a GradientDrawable; its fill is set to the color
                // mapped from the icon's color value.
                gd.setColor(Config._getIconColor(item.getIcon().getColor()));
                holder.unread.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                if (item.getType() != null) {
                    // The related-table marker shows only for type "sync"; a null type hides it.
                    holder.relatedTableIcon.setVisibility(item.getType().equals("sync") ? View.VISIBLE : View.GONE);
                } else {
                    holder.relatedTableIcon.setVisibility(View.GONE);
                }
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {
            // The feed lines and their "more" link show when there are lines.
            mFeedLayout.setVisibility(mSpaceStream.isEmpty() ? View.GONE : View.VISIBLE);
            if (!mSpaceStream.isEmpty()) {
                // The stream may have shrunk since the index was last advanced, so an out-of-range
                // index restarts at the first entry.
                if (mStreamIndex >= mSpaceStream.size()) {
                    mStreamIndex = 0;
                }
                SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
                mFeedContentOne.setText(spaceStream.getTitle());
                // Member-joined entries take the avatar from their first data entry; others use
                // the creator's avatar, and without one the previous image stays.
                if ("space_member_joined".equals(spaceStream.getObjectAction())) {
                    mAvatarOne.setImageURI(Uri.parse(((SpaceStream.StreamData) spaceStream.getData().get(0)).getAvatar()));
                } else {
                    if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                        mAvatarOne.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mHeaderView == null) {
            return mItems.size();
        }
        // One extra position for the header row.
        return mItems.size() + 1;
    }

    /**
     * Each row, header included, registers itself as its own click listener and passes the clicked
     * view to mOnItemClickListener, which may be null.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
        public View item;
        public Button undoButton;
        public TextView tableName;
        public AppIconTextView icon;
        public View unread;
        private ImageView relatedTableIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            item = itemView.findViewById(R.id.item);
            tableName = (TextView) itemView.findViewById(R.id.tv_table_list_name);
            icon = (AppIconTextView) itemView.findViewById(R.id.icon);
            unread = itemView.findViewById(R.id.unread);
            relatedTableIcon = (ImageView) itemView.findViewById(R.id.related_table);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged.
            itemView.setBackgroundColor(mActivity.getResources().getColor(R.color.selected_color));
        }

        @Override
        public void onItemClear() {
            // Restores an opaque white background after the drag ends.
            itemView.setBackgroundColor(0xFFFFFFFF);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v);
            }
        }
    }

    /**
     * Listeners are removed before cancel() because cancel() fires onAnimationEnd, and the set's
     * end listener would otherwise call flip() and restart the loop. The set is dropped first: row
     * one's end listener calls this again when the stream is empty, and that inner cancel() would
     * empty the set's playing list under the outer one.
     */
    private void cancelFeedAnimator() {
        mFeedAnimationStatus = false;
        if (mFeedAnimationSet != null) {
            AnimatorSet set = mFeedAnimationSet;
            mFeedAnimationSet = null;
            set.removeAllListeners();
            set.cancel();
        }
    }

    public void setVisible(boolean visible) {
        // flip reads this only when a cycle begins, so a slide already running completes.
        mIsVisible = visible;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void showFeed() {
        // With no entries, any running loop is stopped and nothing is shown.
        if (mSpaceStream == null || mSpaceStream.isEmpty()) {
            cancelFeedAnimator();
            return;
        }
        // Before the header views are bound nothing happens, and the loop is not started.
        if (mFeedContentOne != null) {
            // Cancelling first keeps two loops from running at once when the stream is reloaded.
            cancelFeedAnimator();
            mStreamIndex = 0;
            SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
            mFeedContentOne.setText(spaceStream.getTitle());
            if ("space_member_joined".equals(spaceStream.getObjectAction())) {
                mAvatarOne.setImageURI(Uri.parse(((SpaceStream.StreamData) spaceStream.getData().get(0)).getAvatar()));
            } else {
                if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                    mAvatarOne.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                }
            }

            // Row two gets the same entry, but the first cycle's start replaces it with the next
            // entry.
            mFeedContentTwo.setText(spaceStream.getTitle());
            if ("space_member_joined".equals(spaceStream.getObjectAction())) {
                mAvatarTwo.setImageURI(Uri.parse(((SpaceStream.StreamData) spaceStream.getData().get(0)).getAvatar()));
            } else {
                if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                    mAvatarTwo.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                }
            }
            mFeedAnimationStatus = true;
            flip();
        }
    }


    /**
     * Runs one cycle: after a 4000 ms delay, row one slides up by the feed height over 600 ms
     * while row two slides in from below over 800 ms, and the set's end calls flip again. With 3
     * entries and index 0, cycle one advances to entry 1 in row two, and row one also receives
     * entry 1 when its slide ends, so the rows match when the next cycle moves row one back to 0;
     * cycle two shows entry 2 and cycle three wraps to entry 0.
     */
    public void flip() {
        if (!isVisible()) {
            cancelFeedAnimator();
            return;
        }
        int animationTimeFadeOut = 600;
        int animationTimeFadeIn = 800;
        int animationIntervalTime = 4000;

        // Height is read each cycle; before layout it is 0, so the rows don't move while the loop
        // keeps running.
        int height = mFeedLayout.getHeight();
        ObjectAnimator mFrontVisToInvis = ObjectAnimator.ofFloat(mFeedOne, "translationY", 0f, -height);
        ObjectAnimator mFrontInvisToVis = ObjectAnimator.ofFloat(mFeedTwo, "translationY", height, 0f);
        mFeedAnimationSet = new AnimatorSet();

        mFrontVisToInvis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // If the stream was emptied during the cycle, the loop stops here.
                if (mSpaceStream.isEmpty()) {
                    mStreamIndex = 0;
                    cancelFeedAnimator();
                } else {
                    // Row one is refilled with the entry row two just brought in, ready for the
                    // next cycle.
                    SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
                    mFeedContentOne.setText(spaceStream.getTitle());
                    if ("space_member_joined".equals(spaceStream.getObjectAction())) {
                        mAvatarOne.setImageURI(Uri.parse(((SpaceStream.StreamData) spaceStream.getData().get(0)).getAvatar()));
                    } else if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                        mAvatarOne.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                    }
                }
            }
        });

        mFrontInvisToVis.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator anim) {
                if (mSpaceStream.isEmpty()) {
                    mStreamIndex = 0;
                    cancelFeedAnimator();
                } else {
                    // Advancing at the start of the slide-in means the text is set before row two
                    // becomes visible.
                    mStreamIndex++;
                    if (mStreamIndex >= mSpaceStream.size()) {
                        mStreamIndex = 0;
                    }
                    SpaceStream spaceStream = mSpaceStream.get(mStreamIndex);
                    mFeedContentTwo.setText(spaceStream.getTitle());
                    if ("space_member_joined".equals(spaceStream.getObjectAction())) {
                        mAvatarTwo.setImageURI(Uri.parse(((SpaceStream.StreamData) spaceStream.getData().get(0)).getAvatar()));
                    } else if (spaceStream.getCreatedBy() != null && spaceStream.getCreatedBy().getAvatar() != null) {
                        mAvatarTwo.setImageURI(Uri.parse(spaceStream.getCreatedBy().getAvatar()));
                    }
                }
            }
        });
        mFeedAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chaining through the end listener is what keeps the feed looping.
                flip();
            }
        });

        mFrontVisToInvis.setDuration(animationTimeFadeOut);
        mFrontInvisToVis.setDuration(animationTimeFadeIn);
        mFeedAnimationSet.playTogether(mFrontVisToInvis, mFrontInvisToVis);
        // The delay applies to the whole set, so each entry stays in view for about 4 s between
        // slides.
        mFeedAnimationSet.setStartDelay(animationIntervalTime);
        mFeedAnimationSet.start();
    }

    public void showNotice(Notice object) {
        // The notice is stored even before the header exists, so the header holder can show it
        // later.
        if (!mIsHeaderShow) {
            mNotice = object;
        }
        // Runs at most once per adapter while mIsHeaderShow stays true.
        if (!mIsHeaderShow && mNoticeType != null) {
            mNoticeType.setText(object.getType().getName());
            mNoticeTitle.setText(object.getTitle());
            GradientDrawable gd = (GradientDrawable) mNoticeType.getBackground();
            gd.setColor(Config._getIconColor(object.getType().getColor()));
            // With a link, tapping the container opens it and marks the notice read but leaves it
            // on screen.
            if (mNotice.getLink() != null) {
                mHeaderNoticeContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNotice != null) {
                            OpenURLManager.getInstance().openUrl(mNotice.getLink(), mActivity);
                            markNoticeAsRead(false);
                        }
                    }
                });
            } else {
                // Without a link, the call-to-action view is hidden.
                mHeaderNoticeContainer.findViewById(R.id.tv_button_click).setVisibility(View.GONE);
            }
            mHeaderNoticeContainer.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markNoticeAsRead(true);
                }
            });
            mIsHeaderShow = true;
            mHeaderNoticeContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTableListEmptyView() {
        mTableListIsEmpty = true;
        if (mTableListEmptyView != null) {
            mTableListEmptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hiedTableListEmptyView() {
        mTableListIsEmpty = false;
        if (mTableListEmptyView != null && mTableListEmptyView.getVisibility() == View.VISIBLE) {
            mTableListEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the notice read by its id and clears the saved "notice" preference; closing also hides
     * the container and drops the notice. mNotice must be non-null here.
     */
    private void markNoticeAsRead(boolean isClose) {
        Bratelin.noticeHelper.markAsRead(mNotice.getNoticeId());
        SharedPreferenceUtil.getInstance().putString("notice", null);
        if (isClose) {
            mHeaderNoticeContainer.setVisibility(View.GONE);
            mNotice = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The "more" link logs an event and opens the full feed screen for this space.
        if (v.getId() == mMoreFeed.getId()) {
            EventLogAgent.insertEventLog("v4_space_more_stream_click", String.valueOf(mSpaceId));
            Intent starter = new Intent(mActivity, SpaceFeedActivity.class);
            starter.putExtra("intentSpaceId", mSpaceId);
            mActivity.startActivity(starter);
        } else if (v.getId() == mFeedLayout.getId() && mSpaceStream.size() != 0) {
            EventLogAgent.insertEventLog("v4_space_stream_preview_click", String.valueOf(mSpaceId));
            SpaceStream spaceStream;
            // If the stream shrank, falls back to the first entry.
            if (mStreamIndex >= mSpaceStream.size()) {
                spaceStream = mSpaceStream.get(0);
            } else {
                spaceStream = mSpaceStream.get(mStreamIndex);
            }
            if (spaceStream.getData() != null && !spaceStream.getData().isEmpty()) {
                SpaceStream.StreamData data = (SpaceStream.StreamData) spaceStream.getData().get(0);
                // A nonzero item id opens that item through an in-app link; otherwise an attached
                // app opens its item list; with neither, the tap does nothing beyond the log.
                if (data.getItem_id() != 0) {
                    String url = "bratelin://item/view?item_id=" + data.getItem_id();
                    OpenURLManager.getInstance().openUrl(url, mActivity);
                } else if (data.getApp() != null) {
                    EventLogAgent.insertEventLog("v4_space_stream_app_click", String.valueOf(mSpaceId));
                    Intent intent = new Intent(mActivity, ItemListActivity.class);
                    intent.putExtra("tableId", data.getApp().getAppId());
                    intent.putExtra("appName", data.getApp().getName());
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Stores the header's views in adapter fields, so a newly built header holder replaces the
     * views that earlier calls used, then wires the feed clicks and reapplies the saved empty
     * state and notice.
     */
    public class HeaderViewHolder extends ItemViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            mHeaderNoticeContainer = itemView.findViewById(R.id.header_container_notice);
            mNoticeType = (TextView) itemView.findViewById(R.id.tv_type);
            mNoticeTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mFeedLayout = itemView.findViewById(R.id.layout_feed);
            mFeedOne = (LinearLayout) itemView.findViewById(R.id.layout_feed_one);
            mFeedTwo = (LinearLayout) itemView.findViewById(R.id.layout_feed_two);
            mAvatarOne = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar_one);
            mFeedContentOne = (TextView) itemView.findViewById(R.id.tv_content_one);
            mAvatarTwo = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar_two);
            mFeedContentTwo = (TextView) itemView.findViewById(R.id.tv_content_two);
            mMoreFeed = (TextView) itemView.findViewById(R.id.feed_more);
            mTableListEmptyView = itemView.findViewById(R.id.empty);

            mMoreFeed.setOnClickListener(RecyclerTableListAdapter.this);
            mFeedLayout.setOnClickListener(RecyclerTableListAdapter.this);
            // The empty state set before this holder existed is applied to the new view.
            if (mTableListIsEmpty) {
                setTableListEmptyView();
            } else {
                hiedTableListEmptyView();
            }
            // So may a notice.
            if (mNotice != null) {
                showNotice(mNotice);
            }
        }
    }

    /**
     * Takes an adapter position; remove(1) removes the first table when a header is present.
     */
    public void remove(int position) {
        SpaceTable item = mItems.get(position - 1);
        if (mItems.contains(item)) {
            mItems.remove(position - 1);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes the row holding the table with this id, if the list still holds it; the list may
     * have been reloaded since the row was chosen.
     */
    public void removeTable(int tableId) {
        // Walks adapter positions; getItem returns null for the header, so only table rows are
        // compared.
        for (int i = 0; i < getItemCount(); i++) {
            SpaceTable item = getItem(i);
            if (item != null && item.getTableId() == tableId) {
                remove(i);
                return;
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Sets the flag that hasMoved reports once.
        mHasMoved = true;
        // Adapter positions are turned into list indices; with a header, moving from 3 to 1 takes
        // mItems[2] and inserts it at index 0.
        SpaceTable prev = mItems.remove(fromPosition - 1);
        mItems.add(toPosition - 1, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Receives row taps from every ItemViewHolder; null means taps are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


}
