package com.bratelin.fragments.main.notification;

import com.bratelin.R;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.model2.NotificationGroup;

import java.util.List;

/**
 * The unread page of NotificationGroupFragment: the all-messages page over the unread groups only.
 */
public class NotificationUnreadMessageFragment extends NotificationAllMessageFragment {

	/** Implemented by the host activity, which keeps the unread count. */
	public interface OnUnreadMessageClickListener {
		void onUnreadMessageClick(int count);

		void onRefreshUnreadNumber();

		void onMarkAllRead();
	}

	@Override
	protected void loadNotificationGroups(String updatedOn, int offset, int limit,
			DataLoaderCallback<List<NotificationGroup>> callback, ErrorListener errorListener) {
		Bratelin.notificationHellper.getUnreadNotification(updatedOn, offset, limit, callback, errorListener);
	}

	@Override
	protected int getPageIndex() {
		return 1;
	}

	@Override
	protected int getEmptyResultResourcesId() {
		return R.string.no_unread_message;
	}

	@Override
	public String getFragmentName() {
		return "未读";
	}
}
