/*
 * Shows a paged list of notification groups inside a parent NotificationGroupFragment and keeps it
 * in step with the host activity's unread counter. onCreateView, onRefresh, the scroll listener
 * and the error retry callback all call getNotificationData, which asks loadNotificationGroups for
 * one page. readCallback and readErrorListener answer, and setData stores the rows in
 * mStateHolder's PageHelper before putResultsInAdapter pushes them to mAdapter. mNextPageLock
 * allows one request at a time, and isRefresh with mOffset decides whether a cached result may be
 * shown. Subclasses can override loadNotificationGroups and getPageIndex to serve another tab.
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
import com.bratelin.tools.NotificationListHelper;
import com.bratelin.view.HBToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationAllMessageFragment extends BaseListFragment implements NotificationGroupAdapter.RemoveItemListener {

	public static final String TAG = "NotificationReadMessageFragment";

	/**
	 * True while a page request is in flight; set in getNotificationData and cleared by
	 * onLoadDataFinished or onErrorOccured, so scrolling and refresh cannot start a second request
	 * meanwhile.
	 */
	private boolean mNextPageLock;
	/**
	 * Loaded rows live here, not in the view, so when the view is rebuilt onCreateView can refill
	 * the list without a new request.
	 */
	private StateHolder mStateHolder = new StateHolder();
	private NotificationListHelper mNotificationListHelper;
	private NotificationGroupAdapter mAdapter;
	/**
	 * Set by onRefresh and markAllRead and cleared by the next server answer; while true, cached
	 * results are ignored.
	 */
	private boolean isRefresh = false;
	/**
	 * Row offset of the page last requested, from the page number: page 3 gives (3 - 1) * 20 = 40.
	 */
	private int mOffset;
	private static final int PAGE_SIZE = 20;

	private NotificationUnreadMessageFragment.OnUnreadMessageClickListener mOnUnreadMessageClickListener;

	/**
	 * Set when an unread row is clicked; the next onResume then redraws the list or shows the
	 * empty view.
	 */
	private boolean needUpdateAdpater;

	/**
	 * Set through setHaveNewReadMessage; the next onResume reloads the list from page 1.
	 */
	private boolean mHaveNewReadMessage;

	public static NotificationAllMessageFragment newInstance(String param1, String param2) {
		// Neither parameter is used; the fragment gets an empty arguments Bundle.
		NotificationAllMessageFragment fragment = new NotificationAllMessageFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public NotificationAllMessageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		mNotificationListHelper = new NotificationListHelper(getActivity());

		// The adapter outlives the view, so a rebuilt view reattaches it and shows the stored
		// rows; with no stored rows the parent's mark-all-read control is hidden too.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			if (!mStateHolder.notificationPageHelper.isEmptyResult()) {
				setHidenEmptyView();
				putResultsInAdapter();
			} else {
				((NotificationGroupFragment) getParentFragment()).setMarkAllReadVisible(false);
				setEmptyView(getEmptyResultResourcesId());
			}
		} else {
			// First creation: show the loading view and request page 1.
			mAdapter = new NotificationGroupAdapter(getActivity(), mNotificationListHelper);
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
		// The host activity must implement OnUnreadMessageClickListener, or this cast throws
		// ClassCastException.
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
		// A pending reload wins over a pending redraw, since reloading replaces the whole list
		// anyway.
		if (mHaveNewReadMessage) {
			mHaveNewReadMessage = false;
			onRefresh();
		} else if (needUpdateAdpater) {
			if (mAdapter.getListCount() == 0) {
				setEmptyView(getEmptyResultResourcesId());
				((NotificationGroupFragment) getParentFragment()).setMarkAllReadVisible(false);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			needUpdateAdpater = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		EventLogAgent.insertEventLog("v4_notification_list_click");

		NotificationGroup notificationGroup = mAdapter.getItem(position);
		// Clicks are ignored while a refresh is running, because the rows may be replaced under
		// the click.
		if (notificationGroup != null && !getSwipeRefreshLayout().isRefreshing()) {
			mNotificationListHelper.onItemClick(notificationGroup);
			if (notificationGroup.isHasUnread()) {// 如果点击的item 是未读的话
				// 修改"read dot显示"的
				((NotificationGroupFragment) getParentFragment()).onUnreadMessageClick(getPageIndex(), notificationGroup.getNotificationGroupId());
				// A merged group lowers the unread counter by its own unread count, any other
				// group by 1; this must run before makeNotificationRead sets that count to 0.
				if ("item_merge".equals(notificationGroup.getType())) {
					mOnUnreadMessageClickListener.onUnreadMessageClick(notificationGroup.getUnreadNotificationNumber());// 未读数目减
				} else {
					mOnUnreadMessageClickListener.onUnreadMessageClick(1);// 未读数目减
				}

				if (!needUpdateAdpater) {
					needUpdateAdpater = true;
				}
				makeNotificationRead(position);

			}
		}
	}

	@Override
	public String getFragmentName() {
		return "全部";
	}

	/**
	 * 获取notification列表的数据
	 */
	private void getNotificationData() {
		if (!mNextPageLock) {
			mNextPageLock = true;
			// updatedOn stays "" for page 1; later pages also send the update time of the last
			// loaded row alongside the offset.
			mOffset = (mStateHolder.notificationPageHelper.getPageNo() - 1) * PAGE_SIZE;
			String updatedOn = "";
			if (mStateHolder.notificationPageHelper.getPageNo() > 1) {
				updatedOn = mStateHolder.notificationPageHelper.getResult().get(mStateHolder.notificationPageHelper.getResult().size() - 1)
						.getMtsUpdatedOn();
			}
			loadNotificationGroups(updatedOn, mOffset, PAGE_SIZE, readCallback, readErrorListener);
		}

	}

	/** The page's groups; the unread page loads only the unread ones. */
	protected void loadNotificationGroups(String updatedOn, int offset, int limit,
			DataLoaderCallback<List<NotificationGroup>> callback, ErrorListener errorListener) {
		Bratelin.notificationHellper.getNotificationGroups("", updatedOn, offset, limit, callback, errorListener);
	}

	/** The page's index in NotificationGroupFragment. */
	protected int getPageIndex() {
		return 0;
	}

	@Override
	protected int getEmptyResultResourcesId() {
		return R.string.no_notification;
	}

	/** The update time of the newest group loaded, or "" when none is. */
	public String getFirstItemMtsUpdateOn() {
		ArrayList<NotificationGroup> groups = mStateHolder.notificationPageHelper.getResult();
		return groups == null || groups.isEmpty() ? "" : groups.get(0).getMtsUpdatedOn();
	}

	private void setData(List<NotificationGroup> result) {
		// No rows and no known total means nothing to show, so the empty view is used.
		if (result.size() <= 0 && mStateHolder.notificationPageHelper.getItemTotal() <= 0) {
			putResultsInAdapter();
			setEmptyView(getEmptyResultResourcesId());
		} else {
			mStateHolder.notificationPageHelper.setResult(new ArrayList<NotificationGroup>(result));
			// A short page passes its real row count to setMoreState; a page of PAGE_SIZE rows
			// passes the fixed value 1000 instead.
			if (result.size() < PAGE_SIZE) {
				// A zero-row first load that is not a refresh shows the empty view and returns
				// before commit.
				if (result.size() == 0 && !isRefresh && mOffset == 0) {
					putResultsInAdapter();
					setEmptyView(getEmptyResultResourcesId());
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

	private DataLoaderCallback<List<NotificationGroup>> readCallback = new DataLoaderCallback<List<NotificationGroup>>() {

		@Override
		public void onLoadCacheFinished(List<NotificationGroup> results) {
			// 不是下拉刷新且不是加载更多时显示缓存，下拉刷新和加载更多不显示缓存
			// (nor once the server has answered: a late cache must not replace its rows)
			if (!isRefresh && mOffset == 0 && mNextPageLock) {
				refreshFinish();
				setHidenEmptyView();
				setData(results);
			}
		}

		@Override
		public void onLoadDataFinished(List<NotificationGroup> results) {
			// The lock is cleared first so that the next scroll to the bottom can request another
			// page.
			mNextPageLock = false;
			isRefresh = false;
			refreshFinish();
			setHidenEmptyView();
			setData(results);
		}
	};

	private ErrorListener readErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException ex) {
			mNextPageLock = false;
			// A lost connection only stops the spinner and shows a toast, leaving current rows in
			// place.
			if (ex != null && ex.getErrorCode() == ErrorCode.NETWORK_UNLINK) {
				refreshFinish();
				HBToast.showToast(R.string.network_error_toast);
			} else {
				// A failed later page puts the footer in state 3 with a retry callback; a failed
				// first page shows the error view only when the list is empty.
				if (mOffset > 0) {
					isRefresh = false;
					mAdapter.setMoreState(3, exNotificationCallback, ex.getMessage());
				} else {
					refreshFinish();
					if (mAdapter.getListCount() == 0) {
						setErrorView();
					} else {
						setHidenEmptyView();
					}
				}
			}

		}
	};

	private MoreBaseAdapter.Callback exNotificationCallback = new MoreBaseAdapter.Callback() {

		@Override
		public void handleEx() {
			// Retry: a load-more click asks for the next page; otherwise the paging restarts at
			// page 1 and reloads.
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
		// markAllRead and setData can run before onCreateView has made the adapter, hence the null
		// check.
		if (mAdapter != null) {
			mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
			mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
		}
	}

	@Override
	public void removeItem(int position) {
		// position indexes the stored result list, which the adapter then reads again in full.
		mStateHolder.notificationPageHelper.getResult().remove(position);
		mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 标记为已读
	 * 
	 * @param group_id
	 */
	public void makeNotificationReadById(int group_id) {
		// Only local rows change and no request is sent; the whole loaded list is fed back through
		// setData. Nothing happens when the list is empty or the id is not found.
		NotificationGroup notificationGroup = null;
		ArrayList<NotificationGroup> group = mStateHolder.notificationPageHelper.getResult();
		if (group != null && group.size() > 0) {
			for (int i = 0; i < group.size(); i++) {
				if (group.get(i).getNotificationGroupId() == group_id) {
					notificationGroup = group.get(i);
					break;
				}
			}
		} else {
			return;
		}
		if (notificationGroup != null) {
			notificationGroup.setHasUnread(false);
			notificationGroup.setUnreadNotificationNumber(0);
			setData(group);
		}
	}

	/**
	 * 标记为已读
	 * 
	 * @param position
	 */
	public void makeNotificationRead(int position) {
		NotificationGroup notificationGroup = null;
		ArrayList<NotificationGroup> group = mStateHolder.notificationPageHelper.getResult();
		if (group != null && group.size() > 0) {
			// position must lie inside the loaded list, or get throws IndexOutOfBoundsException.
			notificationGroup = group.get(position);
		}
		if (notificationGroup != null) {
			notificationGroup.setHasUnread(false);
			notificationGroup.setUnreadNotificationNumber(0);
			// The local store is updated before the server is told; the null callbacks mean the
			// server's answer is not handled here.
			Bratelin.notificationHellper.updateNotificationGroup(notificationGroup);
			Bratelin.notificationHellper.makeNotificationRead(notificationGroup, null, null);
			mAdapter.notifyDataSetChanged();
		}

		// Logged even when the list was empty and nothing was marked.
		EventLogAgent.insertEventLog("v4_notification_markread_click");
	}

	public void setHaveNewReadMessage() {
		if (!mHaveNewReadMessage) {
			mHaveNewReadMessage = true;
		}
	}

	@Override
	public void onRefresh() {
		setRefreshing(true);
		EventLogAgent.insertEventLog("v4_notification_list_refresh");
		isRefresh = true;
		// Resetting to page 1 makes getNotificationData send offset 0 and an empty updatedOn; if a
		// request is already running, no new one starts.
		mStateHolder.notificationPageHelper.initPage();
		getNotificationData();
		if (mOnUnreadMessageClickListener != null) {
			mOnUnreadMessageClickListener.onRefreshUnreadNumber();
		}
	}

	public void markAllRead() {
		// Only the hasUnread flag is cleared, not the unread count, and isRefresh stays set until
		// the next server answer.
		isRefresh = true;
		ArrayList<NotificationGroup> list = mStateHolder.notificationPageHelper.getResult();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setHasUnread(false);
		}

		if (mAdapter != null) {
			putResultsInAdapter();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	static class StateHolder {

		/**
		 * Pages are counted in units of PAGE_SIZE, matching the offset sent in
		 * getNotificationData.
		 */
		PageHelper<NotificationGroup> notificationPageHelper = new PageHelper<NotificationGroup>(PAGE_SIZE);
	}

	/**
	 * 列表滑动状态的监听
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		// Index just past the last visible row, updated by onScroll.
		private int lastVisibleItemIndex = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getChildAt(0) != null)
					if (lastVisibleItemIndex == view.getCount()) {// 到了底部
						if (mAdapter != null && mAdapter.isMoreClick() && !mNextPageLock) {
							mStateHolder.notificationPageHelper.setNextPage(true);
							getNotificationData();
							MobclickAgent.onEvent(getActivity(), "v4_notification_loadmore");
						}
					}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
			// Swipe refresh is allowed only when the list is at its very top, with row 0 visible
			// and its top edge at 0; an empty list keeps it enabled.
			boolean enable = true;
			if (mListView != null && mListView.getChildCount() > 0) {
				// 检查是否可以更新
				boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
				// 检查第一个item是否在0位置
				boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
				// 要是两个都满足则可以更新
				enable = firstItemVisible && topOfFirstItemVisible;
			}

			mSwipLayout.setEnabled(enable);
		}
	};
}
