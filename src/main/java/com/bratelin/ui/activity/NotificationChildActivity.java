/*
 * Shows one notification group's notifications as a paged list, twenty rows per request. The group
 * and a read/unread flag come from intent extras in initNotification, which runs before
 * requestNotification uses the group. Requests go through Bratelin.notificationHellper. The
 * success callback hands each page to setData, which stores it in the PageHelper held by
 * mStateHolder and then pushes the helper's result into the adapter. mNextPageLock keeps one
 * request in flight at a time and is cleared by both the success and the error callback, while
 * scrolling to the end or tapping the reload footer asks for the next page.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.bratelin.R;
import com.bratelin.adapter.NotificationAdapter;
import com.bratelin.base.BaseListActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.core.helper.PageHelper;
import com.bratelin.model2.Notification;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.OpenURLManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通知二级列表界面
 */
public class NotificationChildActivity extends BaseListActivity {
	public static final String TAG = NotificationChildActivity.class.getSimpleName();

    private static final int PAGE_SIZE = 20;

    /**
     * Set while a request is in flight; requestNotification ignores calls while it is true.
     */
    private boolean mNextPageLock = false;

    private boolean mNeedRequest = false;

    /**
     * Chooses the read or the unread side of the group; it defaults to true when the extra is
     * missing.
     */
    private boolean isRead = false;

	private NotificationAdapter mAdapter;
    /**
     * Creation time of the first row of the first page, passed along with every later request.
     */
    private String mCreatedOn;
    private int mOffset;
    /**
     * True from onRefresh until the next successful load, so setData does not treat an empty
     * refresh as a first empty load.
     */
    private boolean isRefresh;

    private NotificationGroup mNotificationGroup;

    public static final String INTENT_KEY_NOTIFICATION_IS_READ = "intentKeyNotificationIsRead";
    public static final String INTENT_KEY_NOTIFICATION_GROUP = "intentKeyNotificationGroup";

	/**
	 * Index one past the last visible row, kept up to date by onScroll.
	 */
	private int mLastVisibleItemIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clockRefresh();
		initToolbar();
		initNotification();
		mAdapter = new NotificationAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(scrollListener);
		mListView.setDividerHeight(0);
		requestNotification();
	}

	private void initToolbar() {
		Toolbar toolbar = getActionBarToolbar();
		setTitle(R.string.notificatioin);
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationChildActivity.this.finish();
			}
		});
	}

    private void initNotification(){
        isRead = getIntent().getBooleanExtra(INTENT_KEY_NOTIFICATION_IS_READ,true);
        mNotificationGroup = (NotificationGroup) getIntent().getSerializableExtra(INTENT_KEY_NOTIFICATION_GROUP);
        if(mNotificationGroup!=null){
            // The group's data is cast to a LinkedHashMap, and its item_title entry, when present,
            // fills the title pattern.
            LinkedHashMap map = (LinkedHashMap) mNotificationGroup.getData();
            Object title = map.get("item_title");
            if(title!=null){
				setTitle(String.format(getResources().getString(R.string.item_group_name),title.toString()));
            }
        }
    }

    private void requestNotification(){
        if(!mNextPageLock){
            mNextPageLock = true;
            // The offset is derived from the page number: page 3 gives (3 - 1) * 20 = 40.
            mOffset = (mStateHolder.notificationPageHelper.getPageNo() - 1) * PAGE_SIZE;
            Bratelin.notificationHellper.getNotificationGroup(mNotificationGroup.getNotificationGroupId(),isRead,mCreatedOn,mOffset,PAGE_SIZE,
                    notificationCallbak,
                    notificationErrorCallback);
        }
    }

	public void setData(List<Notification> data) {
		// Nothing returned and nothing loaded before means the list is empty, so only the empty
		// view is shown.
		if (data.size() <= 0 && mStateHolder.notificationPageHelper.getItemTotal() <= 0) {
			setEmptyView();
		} else {
			mStateHolder.notificationPageHelper.setResult(new ArrayList<Notification>(data));
			// Expected size of the chosen side: with a total of 50 and 8 unread, the read list
			// expects 42 and the unread list expects 8.
			int total = 0;
            if(isRead){
                 total = mNotificationGroup.getTotal()-mNotificationGroup.getUnreadNotificationNumber();
            }else{
                total = mNotificationGroup.getUnreadNotificationNumber();
            }
			// A short page passes its own size as the more-state, while a full page passes the
			// expected total.
			if (data.size() < PAGE_SIZE) {
				// A first load with no rows still updates the adapter before the empty view
				// replaces it.
				if (data.size() == 0 && !isRefresh && mOffset == 0) {
					putResultsInAdapter();
					setEmptyView();
					return;
				}
                mStateHolder.notificationPageHelper.setMoreState(data.size());
			}else{
                mStateHolder.notificationPageHelper.setMoreState(total);
            }
			mStateHolder.notificationPageHelper.commit();
			putResultsInAdapter();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = mAdapter.getItem(position);
        if(notification!=null){
            String openUrl = "bratelin://item/view?item_id=" + notification.getItemId();
            StringBuilder builder = new StringBuilder("bratelin://item/view?item_id=");
            builder.append(notification.getItemId());
            // Comment-related types add type=view_comment to the item URL.
            if("comment_item".equals(notification.getType())||"comment_at_user".equals(notification.getType())||"comment_reply".equals(notification.getType())){
                builder.append("&type=");
                builder.append("view_comment");
            }
            HBDebug.v("jeff", "item url:" + builder.toString());
            OpenURLManager.getInstance().openUrl(builder.toString(), this);
        }

	}

	private void putResultsInAdapter() {
		mAdapter.setValues(mStateHolder.notificationPageHelper.getResult());
		mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
	}

	/**
	 * Footer callback set after a failed later page; a reload click moves to the next page and
	 * requests it again.
	 */
	private MoreBaseAdapter.Callback exNotificationCallback = new MoreBaseAdapter.Callback() {

		@Override
		public void handleEx() {
			mAdapter.setMoreState(mStateHolder.notificationPageHelper.isMoreState());
			if (mAdapter.isMoreClick()) {
				mStateHolder.notificationPageHelper.setNextPage(true);
				requestNotification();
			}
		}
	};

	@Override
	public void onRefresh() {
		isRefresh = true;
		// Resets paging so the next request starts again at offset 0.
		mStateHolder.notificationPageHelper.initPage();
		requestNotification();
	}

	private DataLoaderCallback<List<Notification>> notificationCallbak = new DataLoaderCallback<List<Notification>>() {

		@Override
		public void onLoadCacheFinished(List<Notification> data) {

		}

		@Override
		public void onLoadDataFinished(List<Notification> data) {
			// The lock is released here, so later scrolls can request again.
			mNextPageLock = false;
			isRefresh = false;
			setHidenEmptyView();
			refreshFinish();
			setData(data);
            // Only the first page sets mCreatedOn, so later pages reuse the value taken from that
            // page.
            if (data.size() > 0 && mOffset==0) {
                mCreatedOn = data.get(0).getMtsCreatedOn();
            }

		}
	};
    @Override
    public void onPause() {
        super.onPause();
        // Each pause marks the whole group read through the helper.
        Bratelin.notificationHellper.makeNotificationRead(mNotificationGroup,null,null);


    }

    private ErrorListener notificationErrorCallback = new ErrorListener() {

		@Override
		public void onErrorOccured(HBException e) {
			refreshFinish();
			mNextPageLock = false;
			// A failed first page shows the error view only when nothing is listed yet; a failed
			// later page sets the footer with the reload text and exNotificationCallback.
			if (mOffset == 0) {
				if (mAdapter.getListCount() <= 0) {
					setErrorView(e.getMessage());
				}
			} else {
				mAdapter.setMoreState(3, exNotificationCallback, getResources().getString(R.string.loading_reload));
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

				if (view.getChildAt(0) != null) {
					if (view.getChildAt(0).getTop() != 0) {
						clockRefresh();
					}

					// 翻页
					if (mLastVisibleItemIndex == view.getCount() && mAdapter.isMoreClick()) {
						// At the bottom with more available, the next page is requested now, or
						// mNeedRequest is set if a request is still running.
						if (!mNextPageLock) {
							mStateHolder.notificationPageHelper.setNextPage(true);
							requestNotification();
						} else {
							mNeedRequest = true;
						}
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
			// With the first visible row at 15 and 5 rows visible this is 20, which equals
			// getCount() of 20 when the last row is on screen.
			mLastVisibleItemIndex = firstVisibleItem + visibleItemCount;

		}
	};

	/**
	 * Holds the paging state; PAGE_SIZE sets the helper's page length.
	 */
	static class StateHolder {
		PageHelper<Notification> notificationPageHelper = new PageHelper<Notification>(PAGE_SIZE);
	}

	private StateHolder mStateHolder = new StateHolder();

	@Override
	public void finish() {
		// Every exit through finish, including the toolbar's up button, reports RESULT_OK to the
		// caller.
		setResult(RESULT_OK);
		super.finish();
	}
}
