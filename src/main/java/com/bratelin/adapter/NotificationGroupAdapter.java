/*
 * Lists notification groups, with the base class supplying an extra row at positions it flags
 * through isMorePosition. Data lives in mList. setValues clears it and then appends, addValues
 * appends, and remove deletes one entry; of these, only remove calls notifyDataSetChanged itself.
 * getView builds or reuses a row and caches its sub-views in a ViewHolder stored as the row's tag.
 * It then hides all optional parts and lets the NotificationListHelper decide which parts to show
 * for the group.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.model2.NotificationGroup;
import com.bratelin.tools.NotificationListHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroupAdapter extends MoreBaseAdapter {

	// 该adapter的数据源
	private List<NotificationGroup> mList = new ArrayList<NotificationGroup>();

	private Context mContext;

	private final LayoutInflater mLayoutInflater;

	private NotificationListHelper mNotificationHelper;

	public NotificationGroupAdapter(Context context, NotificationListHelper notificationListHelper) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mNotificationHelper = notificationListHelper;
	}

	/*
	 * setValues(List<NotificationGroup> list)
	 * 
	 * 把一组通知组传给该adapter同时并把之前的数据源清空,这个用于刷新数据
	 */
	public void setValues(List<NotificationGroup> list) {
		// 先把之前的数据清空
		mList.clear();
		// 再把传进来的数据压进去
		addValues(list);
	}

	/*
	 * addValues(List<NotificationGroup> list)
	 * 
	 * 把一组通知组传给这个adapter来点显示,但是不会清空之前的数据
	 */
	public void addValues(List<NotificationGroup> list) {
		mList.addAll(list);
	}

	/*
	 * remove(int position) ;
	 * 
	 * 从本adapter中删除一个元素
	 */
	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @Title: makeAllRead
	 * @Description: 把本地的数据组置为已读
	 */
	public void makeAllRead() {
		for (int i = 0; i < mList.size(); i++) {
			// Changes only the local group objects and does not redraw.
			mList.get(i).setHasUnread(false);
		}
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public NotificationGroup getItem(int position) {
		// The extra row maps to null, so callers must check the result; other positions index
		// mList directly.
		return isMorePosition(position) ? null : mList.get(position);
	}

	public long getItemId(int position) {
		// Rows without an item, such as the extra row, report id -1.
		return getItem(position) == null ? -1 : getItem(position).getNotificationGroupId();
	}

	/**
	 * 获取通知组列表的实际大小
	 */
	public int getListCount() {
		// Unlike getCount, which defers to the base class, this is the number of groups held in
		// mList alone.
		return mList.size();
	}

	public class ViewHolder {
		public RelativeLayout mainLayout;
		public SimpleDraweeView iconView;
		public TextView itemIconView;
		public LinearLayout titleLayout;
		public TextView unreadStateView;
		public TextView userNameView;
		public TextView timeView;
		public TextView contentView;
		public LinearLayout mergeView;
		public LinearLayout app_layout;
		public TextView app_icon;
		public TextView app_name;
		/**
		 * When a recycled row's holder has this set, getView inflates a fresh layout instead of
		 * reusing the row.
		 */
		public boolean needInflate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;

		// 判断是否是特殊cell
		if (isMorePosition(position)) {
			// The extra row's view comes entirely from the base class.
			view = getMoreView(position, convertView, parent);
		} else {
			if (convertView == null) {
				view = mLayoutInflater.inflate(R.layout.adapter_notification, null);
				setViewHolder(view);
			} else {
				ViewHolder recycledHolder;
				recycledHolder = (ViewHolder) convertView.getTag();
				// A recycled row is reused as is unless its holder asks for re-inflation; a fresh
				// row gets its holder attached by setViewHolder.
				if (recycledHolder.needInflate) {
					view = mInflater.inflate(R.layout.adapter_notification, parent, false);
					setViewHolder(view);
				} else {
					view = convertView;
				}
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			NotificationGroup groupData = mList.get(position);
			// Every optional part is hidden first so a reused row does not keep parts shown for a
			// previous group. setContent then shows the parts this group needs.
			holder.itemIconView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.mergeView.setVisibility(View.GONE);
			holder.app_layout.setVisibility(View.GONE);
			mNotificationHelper.setContent(groupData, holder);
			// Both horizontal margins are set back to zero on each bind, so every row starts
			// without a side offset.
			RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) holder.mainLayout.getLayoutParams();
			mParams.rightMargin = 0;
			mParams.leftMargin = 0;
			holder.mainLayout.setLayoutParams(mParams);
		}
		return view;
	}

	/**
	 * Looks up each sub-view once per inflated row, sets the icon fonts and the fixed unread
	 * glyph, and stores the holder as the row's tag, which getView reads back.
	 */
	private void setViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
		holder.iconView = (SimpleDraweeView) view.findViewById(R.id.notification_photo);
		holder.itemIconView = (TextView) view.findViewById(R.id.notification_item_icon);
		holder.itemIconView.setTypeface(App.getInstance().getAppTypeface());
		holder.titleLayout = (LinearLayout) view.findViewById(R.id.notification_title);
		holder.unreadStateView = (TextView) view.findViewById(R.id.read_state);
		holder.unreadStateView.setTypeface(App.getInstance().getCommnonTypeface());
		holder.unreadStateView.setText(Html.fromHtml("&#xe61a"));
		holder.userNameView = (TextView) view.findViewById(R.id.user_name);
		holder.timeView = (TextView) view.findViewById(R.id.notification_time);
		holder.contentView = (TextView) view.findViewById(R.id.notification_content);
		holder.mergeView = (LinearLayout) view.findViewById(R.id.notification_merge_content);
		holder.app_layout = (LinearLayout) view.findViewById(R.id.notification_app);
		holder.app_icon = (TextView) view.findViewById(R.id.notification_app_icon);
		holder.app_icon.setTypeface(App.getInstance().getAppTypeface());
		holder.app_name = (TextView) view.findViewById(R.id.notification_app_name);
		view.setTag(holder);
	}

	public interface RemoveItemListener {
		/**
		 * Callback that receives the position of a row to remove.
		 */
		void removeItem(int position);
	}
}
