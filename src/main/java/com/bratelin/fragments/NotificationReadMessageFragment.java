/*
 * Shows the read notification groups as a list fetched twenty at a time and opens a different
 * screen for each group type when a row is tapped. getNotificationData works out an offset from
 * the PageHelper's page number and requests that page. Results reach readCallback, which passes
 * them through setData into the PageHelper and then putResultsInAdapter into the adapter; failures
 * go to readErrorListener. mNextPageLock lets only one request run at a time and is cleared by
 * both callbacks. Pull-to-refresh resets the helper to page one, while scrolling to the end or the
 * footer callback moves it to the next page.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.R;
import com.bratelin.adapter.NotificationGroupAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.exception.ErrorCode;
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.model2.Notification;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.model2.Space;
import com.bratelin.tools.DownloadToolNotification;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.DailyPaperActivity;
import com.bratelin.ui.activity.ItemListActivity;
import com.bratelin.ui.activity.NotificationChildActivity;
import com.bratelin.ui.activity.SpaceActivity;
import com.bratelin.view.HBToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoveItemListener so the adapter can call removeItem to drop a row from the
 * PageHelper's list.
 */
public class NotificationReadMessageFragment extends BaseListFragment implements NotificationGroupAdapter.RemoveItemListener {
	public static final String TAG = "NotificationReadMessageFragment";
	/**
	 * Serves both as the request limit and as the full-page threshold in setData, and scales the
	 * offset (page 3 gives offset 40).
	 */
	private static final int PAGE_SIZE = 20;
	private NotificationGroupAdapter mAdapter;
	/**
	 * Holds the paged results on the fragment instance, so a recreated view can show them again
	 * without a new fetch.
	 */
	private StateHolder mStateHolder = new StateHolder();
	/**
	 * Offset of the last request; 0 means the first page, which both callbacks check to decide how
	 * to show results or errors.
	 */
	private int mOffset;
	/**
	 * Set when a request starts and cleared on success or error; while it is true,
	 * getNotificationData does nothing. Cached results do not clear it.
	 */
	private boolean mNextPageLock;
	/**
	 * True from onRefresh until network data arrives or a later page fails; while true, cached
	 * first-page data is ignored.
	 */
	private boolean isRefresh = false;
	private boolean mHaveNewReadMessage;

	private DataLoaderCallback<List<NotificationGroup>> readCallback = new DataLoaderCallback<List<NotificationGroup>>() {

		@Override
		public void onLoadDataFinished(List<NotificationGroup> result) {
			// 数据加载成功
			mNextPageLock = false;

			// This is cleared before setData runs, and the cache path runs only when it is already
			// false, so setData never sees it as true.
			isRefresh = false;
			refreshFinish();
			setHidenEmptyView();
			setData(result);
		}

		// Cached data can arrive before network data and fills the first page early, unless a
		// refresh is in progress.
		@Override
		public void onLoadCacheFinished(List<NotificationGroup> result) {
			// 仅在加载第一页且不是刷新时展示缓存
			if (!isRefresh && mOffset == 0) {
				refreshFinish();
				setHidenEmptyView();
				setData(result);
			}
		}
	};

	private ErrorListener readErrorListener = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException exception) {
			mNextPageLock = false;
			// With no network link, only the spinner and a toast are shown, and the list keeps its
			// current rows.
			if (exception != null && exception.getErrorCode() == ErrorCode.NETWORK_UNLINK) {
				refreshFinish();
				HBToast.showToast(R.string.network_error_toast);
			} else {
				// A failure on a later page puts the adapter footer into retry mode with
				// exNotificationCallback attached, so tapping the footer retries.
				if (mOffset > 0) {
					isRefresh = false;
					mAdapter.setMoreState(3, exNotificationCallback,
							exception.getMessage());
				} else {
					refreshFinish();
					// A failure on the first page shows the error view only when no rows are
					// loaded; otherwise the stale rows stay visible.
					if (mAdapter.getListCount() == 0) {
						setErrorView();
					} else {
						setHidenEmptyView();
					}
				}
			}
		}
	};

	/**
	 * Runs from the adapter footer. It first copies the helper's more state back into the adapter,
	 * then either loads the next page or restarts from page one.
	 */
	private MoreBaseAdapter.Callback exNotificationCallback = new MoreBaseAdapter.Callback() {

		@Override
		public void handleEx() {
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

	public static NotificationReadMessageFragment newInstance(String param1, String param2) {
		NotificationReadMessageFragment fragment = new NotificationReadMessageFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = super.onCreateView(inflater, container, savedInstanceState);
		// A non-null adapter means this instance is building its view again, so the adapter is
		// reattached and the held results are shown instead of fetching again.
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			if (!mStateHolder.notificationPageHelper.isEmptyResult()) {
				setHidenEmptyView();
				putResultsInAdapter();
			} else {
				((NotificationGroupFragment) getParentFragment()).setMarkAllReadVisible(false);
				setEmptyView(R.string.no_unread_message);
			}
		} else {

			// First creation: the adapter is built and the first page is requested behind a
			// loading view.
			mAdapter = new NotificationGroupAdapter(getActivity(), mListView,mSwipLayout, this,true);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(mOnScrollListener);
			showLoadingView();
			getNotificationData();
		}
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventLogAgent.insertEventLog("v4_notification_readed_view");
		// Each time setHaveNewReadMessage raises the flag, the next resume performs one refresh.
		if (mHaveNewReadMessage) {
			mHaveNewReadMessage = false;
			onRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(getActivity(), "v4_notification_list_click");
		EventLogAgent.insertEventLog("v4_notification_list_click");
		NotificationGroup group = mAdapter.getItem(position);
		if (group != null) {
			// The branches are tried in order and the first match wins, so type checks take
			// precedence over the refType checks that follow.
			if ("item_merge".equals(group.getType())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), NotificationChildActivity.class);
				intent.putExtra("intentKeyNotificationIsRead", true);
				intent.putExtra("intentKeyNotificationGroup", group);
				startActivityForResult(intent, 0);
			} else if ("space_member_invite".equals(group.getType())
					|| "space_admin_invite".equals(group.getType())) {
				checkIfJoinSpace(group);
			} else if ("space".equals(group.getRefType())) {
				StringBuilder urlBuilder = new StringBuilder();
				if (group.getData() != null) {
					urlBuilder.append("bratelin://space/view?spaceId=");
					urlBuilder.append(group.getRefId()).append("&spaceName=").append(((LinkedTreeMap) group.getData()).get("space_name"));
					OpenURLManager.getInstance().openUrl(urlBuilder.toString(), getActivity());
				}
			} else if ("export_complete".equals(group.getType())
					|| "import_complete".equals(group.getType())) {
				// Only the first notification is used: its file is downloaded or opened, and the
				// item list for its app is also started.
				if (group.getNotifications() != null && group.getNotifications().size() > 0) {
					Notification notify = (Notification) group.getNotifications().get(0);
					DownloadToolNotification downloadTool = DownloadToolNotification.getInstance(getActivity());
					downloadTool.downloadOrOpen(notify);
					Intent intent = new Intent();
					intent.setClass(getActivity(), ItemListActivity.class);
					intent.putExtra("appId", notify.getAppId());
					notify.buildNotificationTitle();
					if (notify.getData() != null) {
						Object appName = ((LinkedTreeMap) notify.getData()).get("app_name");
						if (appName != null) {
							intent.putExtra("appName", appName.toString());
						}
					}
					startActivityForResult(intent, 0);
				}
			} else if ("send_daily_paper".equals(group.getType())) {
				Intent intent = new Intent();
				// A missing or empty date means the paper can't be shown, so a toast is shown
				// instead.
				String date = group.getData() != null ? (String) ((LinkedTreeMap) group.getData()).get("date") : null;
				if (!TextUtils.isEmpty(date)) {
					EventLogAgent.insertEventLog("v4_notification_daily_paper_view");
					intent.setClass(getActivity(), DailyPaperActivity.class);
					intent.putExtra("EXTRA_KEY_DATE", date);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(getActivity(), R.string.notification_info_out_of_date, Toast.LENGTH_SHORT).show();
				}
			} else if ("item".equals(group.getRefType())) {
				String url = "bratelin://item/view?item_id=" + group.getRefId();
				HBDebug.v("hbdev", "item url:" + url);
				OpenURLManager.getInstance().openUrl(url, getActivity());
			}
		}
	}

	@Override
	public String getFragmentName() {
		return "已读";
	}

	private void getNotificationData() {
		if (!mNextPageLock) {
			mNextPageLock = true;
			// Page numbers start at 1, so page 1 requests offset 0 and page 2 requests offset 20.
			mOffset = (mStateHolder.notificationPageHelper.getPageNo() - 1) * PAGE_SIZE;
			Bratelin.notificationHellper.getReadNotification("", mOffset, PAGE_SIZE, readCallback, readErrorListener);
		}
	}

	/**
	 * Stores each page in the PageHelper and sets the more state: a full page of 20 passes 1000,
	 * and a short page of 7 passes 7. commit runs before the adapter is updated.
	 */
	private void setData(List<NotificationGroup> result) {
		// Shows the empty view only when this result is empty and the helper's total count is
		// zero.
		if (result.size() <= 0 && mStateHolder.notificationPageHelper.getItemTotal() <= 0) {
			setEmptyView(R.string.no_read_notification);
		} else {
			mStateHolder.notificationPageHelper.setResult(new ArrayList<NotificationGroup>(result));
			if (result.size() < PAGE_SIZE) {
				// An empty first page returns early, so commit is not called for it.
				if (result.size() == 0 && !isRefresh && mOffset == 0) {
					// 第一次获取列表为空
					putResultsInAdapter();
					setEmptyView(R.string.no_read_notification);
					return;
				} else {
					mStateHolder.notificationPageHelper.setMoreState(result.size());
				}
			} else {
				mStateHolder.notificationPageHelper.setMoreState(1000);
			}
			mStateHolder.notificationPageHelper.commit();
			putResultsInAdapter();
		}
	}

	/**
	 * Copies both the list and the more state from the PageHelper into the adapter, keeping the
	 * two in step.
	 */
	private void putResultsInAdapter() {
		mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
		mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
	}

	@Override
	public void removeItem(int position) {
		HBDebug.v("hbdev", "removeItem:" + position);
		// The position must index the PageHelper's result list, because the adapter is reloaded
		// from that list.
		mStateHolder.notificationPageHelper.getResult().remove(position);
		mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Checks only the cached space list. If the space is found, it opens; if it is missing or the
	 * list is empty, receiveInvite joins it first.
	 */
	private void checkIfJoinSpace(final NotificationGroup group) {
		final int spaceId = group.getRefId();
		Bratelin.spaceHelper.asyncQueryAllSpaces(new CacheDataLoaderCallback<List<Space>>() {

			@Override
			public void onLoadCacheFinished(List<Space> object) {
				if (object != null && object.size() > 0) {
					boolean joined = false;
					for (int i = 0; i < object.size(); i++) {
						if (object.get(i).getSpaceId() == spaceId) {
							joined = true;
							break;
						}
					}
					if (joined) {
						Intent intent = new Intent(getActivity(), SpaceActivity.class);
						intent.putExtra("intentSpaceId", group.getRefId());
						// Expects the group data to be a Gson map containing space_name.
						intent.putExtra("intentSpaceName", (String) ((LinkedTreeMap) group.getData()).get("space_name"));
						startActivity(intent);
					} else {
						receiveInvite(group);
					}
				} else {
					receiveInvite(group);
				}
			}

		});
	}

	/**
	 * Sends the join request. On success it opens the space screen, and on failure it shows the
	 * server message as a toast. The returned value is always true.
	 */
	private boolean receiveInvite(final NotificationGroup group) {
		final int spaceId = group.getRefId();
		Bratelin.spaceMemberHelper.join(spaceId, new NetDataLoaderCallback<Void>() {

			@Override
			public void onLoadDataFinished(Void object) {
				HBToast.showToast("成功加入工作区");
				Intent intent = new Intent(getActivity(), SpaceActivity.class);
				intent.putExtra("intentSpaceId", group.getRefId());
				intent.putExtra("intentSpaceName", (String) ((LinkedTreeMap) group.getData()).get("space_name"));
				startActivity(intent);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorOccured(HBException exception) {
				HBToast.showToast(exception.getMessage());
			}
		});
		return true;
	}

	/**
	 * Only raises the flag; the refresh itself waits for onResume.
	 */
	public void setHaveNewReadMessage() {
		if (!mHaveNewReadMessage) {
			mHaveNewReadMessage = true;
		}
	}

	@Override
	public void onRefresh() {
		MobclickAgent.onEvent(getActivity(), "v4_notification_list_refresh");
		EventLogAgent.insertEventLog("v4_notification_list_refresh");
		// If a request is already running, the lock makes getNotificationData skip this call, but
		// isRefresh stays true until a later success.
		isRefresh = true;
		mStateHolder.notificationPageHelper.initPage();
		getNotificationData();
	}

	static class StateHolder {
		/**
		 * Built with the same page size that getNotificationData uses for its offsets.
		 */
		PageHelper<NotificationGroup> notificationPageHelper = new PageHelper<NotificationGroup>(PAGE_SIZE);
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		// Updated by onScroll; it equals the item count when the last row is visible.
		private int lastVisibleItemIndex = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Everything here runs only once scrolling has stopped and at least one row
					// exists.
					if (view.getChildAt(0) != null) {
						if (view.getChildAt(0).getTop() == 0) {
							releaseClockReresh();
						} else {
							clockRefresh();
						}

						// For example, first 15, visible 5 and count 20 give 20, which triggers
						// the next page if the adapter is in its more state.
						if (lastVisibleItemIndex == view.getCount() && mAdapter != null && mAdapter.isMoreClick()) {
							if (!mNextPageLock) {
								mStateHolder.notificationPageHelper.setNextPage(true);
								getNotificationData();
								MobclickAgent.onEvent(getActivity(), "v4_notification_loadmore");
							}
						}
					}
					break;

				default:
					break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 计算lastVisibleItemIndex
			lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
