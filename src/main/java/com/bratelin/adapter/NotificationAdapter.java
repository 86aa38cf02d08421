/*
 * Shows notifications in a list whose base class can also place a "more" row, which getView hands
 * to getMoreView wherever isMorePosition says so. Each notification row shows the creator's
 * avatar, a title, a time and, for some notification types, a body text. The list can be replaced
 * with setValues or setNotifications, appended to, prepended to, and read back through getvalues.
 * Of these methods, only setValues calls notifyDataSetChanged.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.R;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model2.Notification;
import com.bratelin.tools.HBUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends MoreBaseAdapter {

	private Context mContext;
	private List<Notification> notificationList = new ArrayList<Notification>();

	public NotificationAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public void setValues(List<Notification> list) {
		// Clears and refills the same list object, so a reference obtained from getvalues keeps
		// seeing the contents, then redraws.
		notificationList.clear();
		notificationList.addAll(list);
		notifyDataSetChanged();
	}

	public void addValues(List<Notification> list) {
		// A null or empty list is ignored; new items go after the existing ones.
		if (list != null && list.size() > 0) {
			notificationList.addAll(list);
		}
	}

	@Override
	public Notification getItem(int position) {
		// Positions taken by the "more" row have no notification and return null.
		if (isMorePosition(position)) {
			return null;
		}
		return notificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public SimpleDraweeView photoView;
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public TextView readStateView;
		public TextView titleIconView;
	}

	/**
	 * 加在列表最前面
	 * 
	 * @param notification
	 */
	public void addNotification(Notification notification) {
		notificationList.add(0, notification);
	}

	public void setNotifications(List<Notification> initList) {
		// Swaps in a copy of initList, so later changes to initList do not reach the adapter.
		notificationList = new ArrayList<Notification>(initList);
	}

	public List<Notification> getvalues() {
		return notificationList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView;

		if (isMorePosition(position)) {
			contentView = getMoreView(position, convertView, parent);

		} else {
			Notification item = notificationList.get(position);
			ViewHolder holder;
			// A view that has no holder tag is inflated anew rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_notification, null);
				holder.photoView = (SimpleDraweeView) convertView
						.findViewById(R.id.notification_photo);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.notification_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.notification_content);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.notification_time);
				holder.readStateView = (TextView) convertView
						.findViewById(R.id.read_state);
				holder.titleIconView = (TextView) convertView
						.findViewById(R.id.notification_item_icon);
				// The title icon is hidden once when the row is built and is not touched again on
				// rebind.
				holder.titleIconView.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// With no creator, the photo is cleared.
			if (item.getCreatedBy() != null) {
				holder.photoView.setImageURI(Uri.parse(item.getCreatedBy()
						.getAvatar().getMediumLink()));
			} else {
				holder.photoView.setImageURI((Uri) null);
			}

			// Falls back to the notification's text when it has no title.
			if (!TextUtils.isEmpty(item.getNotificationTitle())) {
				holder.titleView.setText(item.getNotificationTitle());
			} else {
				holder.titleView.setText(item.getText());
			}

			if ("item_update".equals(item.getType())) {
				if (item.getContent() != null) {
					holder.contentView.setVisibility(View.VISIBLE);
					// Several content lines are joined with newlines and the trailing newline is
					// removed, so {"a", "b"} becomes "a\nb". A single line is shown as is, and an
					// empty array gives an empty text.
					if (item.getContent().length > 1) {
						StringBuffer buffer = new StringBuffer();
						for (int i = 0; i < item.getContent().length; i++) {
							buffer.append(item.getContent()[i]).append('\n');
						}
						buffer.deleteCharAt(buffer.length() - 1);
						holder.contentView.setText(buffer.toString());
					} else {
						holder.contentView.setText(item.getContent().length > 0 ? item.getContent()[0] : "");
					}
				} else {
					// Without a content array the view is hidden, though its text is still set
					// from getContentString.
					holder.contentView.setVisibility(View.GONE);
					holder.contentView.setText(item.getContentString());
				}

			} else if ("comment_item".equals(item.getType())) {
				// The data must be a Gson LinkedTreeMap, the map Gson builds for an untyped JSON
				// object. A missing comment_content or the literal string "null" hides the body.
				LinkedTreeMap treeMap = (LinkedTreeMap) item.getData();
				Object contentrepObj = treeMap.get("comment_content");
				if (contentrepObj != null
						&& !"null".equals(contentrepObj)) {
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setText(contentrepObj.toString());
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
			} else {
				// All other notification types show no body.
				holder.contentView.setVisibility(View.GONE);
			}

			holder.timeView
					.setText(HBUtils.getDateSub(item.getCreatedOnLong()));
			contentView = convertView;

		}
		return contentView;
	}

	@Override
	public int getListCount() {
		// Reports only the notifications; getCount is left to the base class.
		return notificationList.size();
	}

}
