/*
 * Shows a paged list of transaction notification groups and keeps their read state in step.
 * getNotificationData asks Bratelin.notificationHellper for a page of 20 rows. readCallback and
 * readErrorListener receive the cached and network answers. setData stores each page in the
 * StateHolder's PageHelper, and putResultsInAdapter copies the helper's rows into the
 * NotificationGroupAdapter. mNextPageLock is held from a request until its network answer or
 * error, so scrolling, retry and refresh cannot start overlapping loads. The hosting activity must
 * implement OnUnreadMessageClickListener and the parent fragment must be a
 * NotificationGroupFragment.
 */
package com.bratelin.fragments.main.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.adapter.NotificationGroupAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.exception.ErrorCode;
import com.bratelin.fragments.BaseListFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.NotificationListHelper;
import com.bratelin.view.HBToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationTransantionFragment extends BaseListFragment implements
        NotificationGroupAdapter.RemoveItemListener {
    public static final String TAG = "NotificationReadMessageFragment";
    private static final int PAGE_SIZE = 20;
    private NotificationListHelper mNotificationListHelper;
    private NotificationUnreadMessageFragment.OnUnreadMessageClickListener mOnUnreadMessageClickListener;
    private StateHolder mStateHolder = new StateHolder();
    /**
     * Set by setHaveNewReadMessage; onResume consumes it by running a full refresh.
     */
    private boolean mHaveNewReadMessage;
    /**
     * True while a page request is in flight; set in getNotificationData and cleared only by
     * onLoadDataFinished or onErrorOccured.
     */
    private boolean mNextPageLock;
    /**
     * Row offset of the last requested page, (pageNo - 1) * PAGE_SIZE; 0 means the first page,
     * which decides how cached answers and errors are handled.
     */
    private int mOffset;
    /**
     * Set when an unread group is clicked, so the next onResume redraws the adapter from the
     * helper's rows.
     */
    private boolean needUpdateAdpater;
    private NotificationGroupAdapter mAdapter;
    /**
     * True during pull-to-refresh or after markAllRead; it blocks cached answers and the
     * empty-first-page shortcut in setData until onLoadDataFinished clears it.
     */
    private boolean isRefresh = false;

    /**
     * Returns a fragment whose arguments bundle is empty.
     */
    public static NotificationTransantionFragment newInstance(String param1, String param2) {
        NotificationTransantionFragment fragment = new NotificationTransantionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mNotificationListHelper = new NotificationListHelper(getActivity());
        // A non-null adapter means the view is being recreated; reuse the loaded results
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mOnScrollListener);
            // Restored rows go straight back to the adapter; an empty restored result keeps the
            // parent's mark-all-read action hidden.
            if (!mStateHolder.notificationPageHelper.isEmptyResult()) {
                setHidenEmptyView();
                putResultsInAdapter();
            } else {
                ((NotificationGroupFragment) getParentFragment()).setMarkAllReadVisible(false);
                setEmptyView(R.string.no_transaction_notification);
            }


        } else {
            // On first creation, build the adapter, show the loading view and fetch page 1; the
            // answers arrive through readCallback.
            mAdapter = new NotificationGroupAdapter(
                    getActivity(), mNotificationListHelper);
            mListView.setAdapter(mAdapter);
            mListView.setOnScrollListener(mOnScrollListener);
            showLoadingView();
            getNotificationData();
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnUnreadMessageClickListener, so implementing it is a precondition of attaching.
        mOnUnreadMessageClickListener = (NotificationUnreadMessageFragment.OnUnreadMessageClickListener) activity;


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogAgent.insertEventLog("v4_notification_readed_view");
        // A pending read change takes precedence over the local redraw, because the refresh
        // reloads page 1 anyway.
        if (mHaveNewReadMessage) {
            mHaveNewReadMessage = false;
            onRefresh();
        } else {
            if (needUpdateAdpater) {
                putResultsInAdapter();
                if (mAdapter.getListCount() == 0) {
                    setEmptyView(R.string.no_transaction_notification);
                    ((NotificationGroupFragment) getParentFragment()).setMarkAllReadVisible(false);
                }

                needUpdateAdpater = false;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        MobclickAgent.onEvent(getActivity(), "v4_notification_list_click");
        EventLogAgent.insertEventLog("v4_notification_list_click");
        NotificationGroup notificationGroup = mAdapter.getItem(position);
        if (notificationGroup != null) {
            mNotificationListHelper.onItemClick(notificationGroup);
            // Only unread groups notify the parent fragment and the activity and are marked read;
            // groups already read are only handed to the list helper.
            if (notificationGroup.isHasUnread()) {
                if (!needUpdateAdpater) {
                    needUpdateAdpater = true;
                }
                ((NotificationGroupFragment) getParentFragment()).onUnreadMessageClick(2,
                        notificationGroup.getNotificationGroupId());
                mOnUnreadMessageClickListener.onUnreadMessageClick(1);
                makeNotificationRead(position);
            }
        }
    }

    @Override
    public String getFragmentName() {
        return "事务";
    }


    private DataLoaderCallback<List<NotificationGroup>> readCallback = new DataLoaderCallback<List<NotificationGroup>>() {

        @Override
        public void onLoadCacheFinished(List<NotificationGroup> result) {
            // Cached data is shown only for the first page and only when no pull-to-refresh is
            // running, so it never replaces fresh results or appended pages (nor answers the
            // server already gave).
            if (!isRefresh && mNextPageLock) {
                if (mOffset == 0) {
                    refreshFinish();
                    setHidenEmptyView();
                    setData(result);
                }
            }

        }

        @Override
        public void onLoadDataFinished(List<NotificationGroup> result) {
            // Clearing the lock and isRefresh lets the scroll listener, and later cached answers,
            // act again once this page is shown.
            mNextPageLock = false;
            isRefresh = false;
            refreshFinish();
            setHidenEmptyView();
            setData(result);
        }

    };

    private ErrorListener readErrorListener = new ErrorListener() {

        @Override
        public void onErrorOccured(HBException exception) {
            mNextPageLock = false;
            // A lost network keeps the current rows and only shows a toast; for other errors,
            // handling depends on whether page 1 or a later page failed.
            if (exception != null && exception.getErrorCode() == ErrorCode.NETWORK_UNLINK) {
                refreshFinish();
                HBToast.showToast(R.string.network_error_toast);
            } else {

                // For a later page, the footer gets state 3 with exNotificationCallback and the
                // error message, so tapping it reaches handleEx.
                if (mOffset > 0) {
                    isRefresh = false;
                    mAdapter.setMoreState(3, exNotificationCallback, exception.getMessage());
                } else {
                    refreshFinish();
                    // For page 1, the error view replaces the list only when no rows are shown
                    // yet.
                    if (mAdapter.getListCount() == 0) {
                        setErrorView();
                    } else {
                        setHidenEmptyView();
                    }

                }
            }

        }


    };

    private void getNotificationData() {
        if (!mNextPageLock) {
            mNextPageLock = true;
            // Example: page 3 gives offset (3 - 1) * 20 = 40.
            mOffset = (mStateHolder.notificationPageHelper.getPageNo() - 1) * PAGE_SIZE;
            String updatedOn = "";
            // Later pages also send the update time of the last loaded group, so the helper's rows
            // must be non-empty whenever pageNo exceeds 1.
            if (mStateHolder.notificationPageHelper.getPageNo() > 1) {
                updatedOn = mStateHolder.notificationPageHelper.getResult().get(mStateHolder.notificationPageHelper.getResult().size() - 1).getMtsUpdatedOn();
            }
            Bratelin.notificationHellper.getNotificationGroupsByTrans("item_user_field_add", updatedOn, mOffset, PAGE_SIZE,
                    readCallback, readErrorListener);
        }
    }

    /**
     * Stores a loaded page and its more-state in the helper and redraws. A page with no rows, when
     * the helper's total is also zero, shows the empty view and stores nothing.
     */
    private void setData(List<NotificationGroup> result) {
        if (result.size() <= 0 && mStateHolder.notificationPageHelper.getItemTotal() <= 0) {
            setEmptyView(R.string.no_transaction_notification);
        } else {
            // The rows are copied into a new list, so the helper does not share the caller's list.
            mStateHolder.notificationPageHelper.setResult(new ArrayList<NotificationGroup>(result));
            // A short page passes its size to setMoreState and a full page passes 1000, so 7 rows
            // give setMoreState(7) and 20 rows give setMoreState(1000). An empty first page
            // outside a refresh redraws and ends on the empty view without committing.
            if (result.size() < PAGE_SIZE) {
                if (result.size() == 0 && !isRefresh && mOffset == 0) {
                    putResultsInAdapter();
                    setEmptyView(R.string.no_transaction_notification);
                    return;
                }
                mStateHolder.notificationPageHelper.setMoreState(result.size());
            } else {
                mStateHolder.notificationPageHelper.setMoreState(1000);
            }
            mStateHolder.notificationPageHelper.commit();
            putResultsInAdapter();
        }
    }

    private MoreBaseAdapter.Callback exNotificationCallback = new MoreBaseAdapter.Callback() {

        @Override
        public void handleEx() {
            // Resets the footer from the helper first. A footer in load-more state then fetches
            // the next page; otherwise paging restarts from page 1 with the current rows redrawn.
            mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
            if (mAdapter.isMoreClick()) {
                EventLogAgent.insertEventLog("v4_notification_list_loadmore");
                mStateHolder.notificationPageHelper.setNextPage(true);
                getNotificationData();
            } else {
                mStateHolder.notificationPageHelper.initPage();
                putResultsInAdapter();
                getNotificationData();
            }
        }
    };

    private void putResultsInAdapter() {
        // Guards calls that arrive, for example through setData, before onCreateView has built the
        // adapter.
        if (mAdapter != null) {
            mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
            mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
        }
    }

    @Override
    public void removeItem(int index) {
        HBDebug.v("jeff", "removeItem:" + index);
        // The index refers to the helper's rows; the adapter is then given that same list and
        // redrawn.
        mStateHolder.notificationPageHelper.getResult().remove(index);
        mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first loaded group with this id, clears its unread flag and count locally, and
     * passes the rows back through setData to redraw; no server call is made here.
     */
    public void makeNotificationReadById(int groupId) {
        ArrayList<NotificationGroup> group = mStateHolder.notificationPageHelper.getResult();
        if (group != null && group.size() > 0) {
            NotificationGroup notificationGroup = null;
            for (int i = 0; i < group.size(); i++) {
                if (group.get(i).getNotificationGroupId() == groupId) {
                    notificationGroup = group.get(i);
                    break;
                }
            }
            if (notificationGroup != null) {
                notificationGroup.setHasUnread(false);
                notificationGroup.setUnreadNotificationNumber(0);
                setData(group);
            }
        }
    }

    /**
     * Position must index the helper's rows. The group is marked read locally, the read is sent to
     * the server with no callbacks, and the stored group is updated; the analytics events are
     * logged even when no group was found.
     */
    public void makeNotificationRead(int position) {
        ArrayList<NotificationGroup> group = mStateHolder.notificationPageHelper.getResult();
        NotificationGroup notificationGroup = null;
        if (group != null && group.size() > 0) {
            notificationGroup = group.get(position);
        }
        if (notificationGroup != null) {
            notificationGroup.setHasUnread(false);
            notificationGroup.setUnreadNotificationNumber(0);
            Bratelin.notificationHellper.makeNotificationRead(notificationGroup, null, null);
            Bratelin.notificationHellper.updateNotificationGroup(notificationGroup);
        }
        MobclickAgent.onEvent(getActivity(), "v4_notification_markread_click");
        EventLogAgent.insertEventLog("v4_notification_markread_click");

    }

    public void setHaveNewReadMessage() {
        if (!mHaveNewReadMessage) {
            mHaveNewReadMessage = true;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        setHidenEmptyView();
        MobclickAgent.onEvent(getActivity(), "v4_notification_list_refresh");
        EventLogAgent.insertEventLog("v4_notification_list_refresh");
        isRefresh = true;
        // initPage resets paging to page 1, so getNotificationData requests offset 0; if a load is
        // already in flight, the lock makes that call do nothing.
        mStateHolder.notificationPageHelper.initPage();
        getNotificationData();
        if (mOnUnreadMessageClickListener != null) {
            mOnUnreadMessageClickListener.onRefreshUnreadNumber();
        }
    }

    /**
     * Clears unread flags on loaded rows only, without a server call. It also sets isRefresh, so
     * cached pages are ignored until the next successful network load.
     */
    public void markAllRead() {
        if (isAdded()) {
            isRefresh = true;
            ArrayList<NotificationGroup> group = mStateHolder.notificationPageHelper.getResult();
            for (int i = 0; i < group.size(); i++) {
                group.get(i).setHasUnread(false);
            }
            if (mAdapter != null) {
                putResultsInAdapter();
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the paging state; the fragment keeps this holder and mAdapter across view recreation,
     * which is what lets onCreateView reuse loaded results.
     */
    static class StateHolder {
        PageHelper<NotificationGroup> notificationPageHelper = new PageHelper<NotificationGroup>(PAGE_SIZE);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        private int lastVisibleItemIndex = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads the next page when scrolling stops with the last row visible, the
                    // footer in load-more state and no request running. Example: first visible 15
                    // plus 5 visible gives 20, matching a count of 20.
                    if (view.getChildAt(0) != null
                            && lastVisibleItemIndex == view.getCount()
                            && mAdapter != null && mAdapter.isMoreClick()
                            && !mNextPageLock) {
                        mStateHolder.notificationPageHelper.setNextPage(true);
                        getNotificationData();
                        MobclickAgent.onEvent(getActivity(), "v4_notification_loadmore");
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
            // Pull-to-refresh is allowed only when row 0 is visible and its top is flush with the
            // list; an empty list leaves it enabled.
            boolean enable = true;
            if (mListView != null && mListView.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                // check if the top of the first item is visible
                boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                // enabling or disabling the refresh layout
                enable = firstItemVisible && topOfFirstItemVisible;
            }
            mSwipLayout.setEnabled(enable);
        }
    };
}
