/*
 * Lists permission members in two sticky-header groups, those holding the permission and those
 * without it, and lets the user move changeable entries between the groups. A click flips the
 * member flag, adds the user to or drops it from selectPermissionMemberList, tells the hosting
 * context through MenuLisenter, and calls the overridden notifyDataSetChanged. That override sorts
 * the data, recounts both groups and toggles the optional header and footer placeholders before
 * the list redraws. Headers and dividers then use counts from that latest pass.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.base.App;
import com.bratelin.model2.PermissionMember;
import com.bratelin.model2.Table;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @用途：成员管理适配器
 */
public class PermissionManagementAdapter extends CommonAdapter<PermissionMember> implements StickyListHeadersAdapter {

	private List<Table.User> selectPermissionMemberList = new ArrayList<>();
	private int memberWithPermissionCount = 0;
	private int memberWithoutPermissionCount = 0;
	private MenuLisenter mMenuLisenter;
	private View mFooterView;
	public static final String ICON_ID_ADD = "&#xe638";
	public static final String ICON_ID_DEL = "&#xe639";
	private boolean mIsFooterShow = true;
	private View headerView;

	public PermissionManagementAdapter(Context mContext) {
		super(mContext);

		// The context must implement MenuLisenter; otherwise this cast throws ClassCastException
		// when the adapter is built.
		mMenuLisenter = (MenuLisenter) mContext;
	}

	@Override
	public void convertView(ViewHolder helper, final PermissionMember item, final int position) {
		TextView mTvName = (TextView) helper.getView(R.id.name);
		SimpleDraweeView mImIcon = (SimpleDraweeView) helper.getView(R.id.icon);
		TextView mTvAction = (TextView) helper.getView(R.id.tv_permission_member_action);

		Table.User user = item.getUser();
		LogUtil.d("tata", "convertView: user = " + user.toString());
		mTvName.setText(user.getName());

		// A non-zero department id shows a fixed department drawable; otherwise the avatar URL is
		// used when present.
		if (user.getCompany_department_id() != 0) { // 如果是部门则设置一个部门的头像
			mImIcon.setImageURI(Uri.parse("res://drawable/2130837803"));
		} else if (user.getAvatar() != null) {
			mImIcon.setImageURI(Uri.parse(user.getAvatar()));
		}

		if (item.isChangable()) {
			mTvAction.setVisibility(View.VISIBLE);
			mTvAction.setTypeface(App.getInstance().getCommnonTypeface());
			mTvAction.setText(Html.fromHtml(item.isPermissionMember() ? ICON_ID_DEL : ICON_ID_ADD));
			helper.getConvertView().setBackgroundResource(R.drawable.bg_selector_white_to_gray);
			helper.getConvertView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The counter changes here are provisional, since notifyDataSetChanged below
					// recounts both groups from the data.
					if (item != null && isPermissionMember(position)) {

						item.setIsPermissionMember(false);
						memberWithPermissionCount--;
						memberWithoutPermissionCount++;
						selectPermissionMemberList.remove(item.getUser());
					} else {

						selectPermissionMemberList.add(item.getUser());
						item.setIsPermissionMember(true);
						memberWithPermissionCount++;
						memberWithoutPermissionCount--;
					}
					// The hosting screen is told the selection changed before the list redraws.
					mMenuLisenter.onMenuChanged(true);
					notifyDataSetChanged();
				}
			});

		} else {
			helper.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
			mTvAction.setVisibility(View.GONE);
		}

		// The divider is hidden under index memberWithPermissionCount - 1 and under the last row.
		// For example, with 3 permission members among 5 rows, rows 2 and 4 have no divider.
		if (position != memberWithPermissionCount - 1 && position != getCount() - 1) {
			helper.setVisible(R.id.divide_line, true);
		} else {
			helper.setVisible(R.id.divide_line, false);
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_permission_management;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setFooterView(View footerView) {
		this.mFooterView = footerView;
	}

	public void setIsFooterShow(boolean isFooterShow) {
		this.mIsFooterShow = isFooterShow;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_permission_group, null);
			mHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_header_title);
			convertView.setTag(mHolder);
		} else {
			mHolder = (HeaderViewHolder) convertView.getTag();
		}

		String string = mContext.getString(R.string.member_has_permission);
		// The permission group's title has memberWithPermissionCount formatted into it; the other
		// group uses a fixed string.
		if (isPermissionMember(position)) {
			string = String.format(string, memberWithPermissionCount);
		} else {
			string = getResources().getString(R.string.member_has_no_permission);
		}
		mHolder.mTextView.setText(string);
		return convertView;
	}

	public boolean isPermissionMember(int position) {
		// A missing item counts as a permission member, matching getHeaderId, which puts null
		// items in group 0.
		return getItem(position) != null ? getItem(position).isPermissionMember() : true;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky list groups rows by this id: 0 for permission members and null items, 1 for
		// the rest.
		return getItem(position) != null ? (getItem(position).isPermissionMember() ? 0 : 1) : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		memberWithPermissionCount = 0;
		memberWithoutPermissionCount = 0;
		List<PermissionMember> mPermissionMemberList = getData();
		if (!HBUtils.isEmpty(mPermissionMemberList)) {

			// Sorts the list returned by getData in place before counting. Items with a null user
			// are counted in neither group.
			Collections.sort(mPermissionMemberList);
			for (PermissionMember item : mPermissionMemberList) {
				if (item != null && item.isPermissionMember() && item.getUser() != null)
					memberWithPermissionCount++;
				if (item != null && !item.isPermissionMember() && item.getUser() != null)
					memberWithoutPermissionCount++;
			}
		}
		// Placeholders change only when both header and footer are set. The header shows when no
		// one holds the permission. The footer shows when footer display is on and no one lacks
		// the permission.
		if (headerView != null && mFooterView != null) {
			if (memberWithPermissionCount == 0) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
			if (mIsFooterShow) {
				if (memberWithoutPermissionCount == 0) {
					mFooterView.setVisibility(View.VISIBLE);
				} else {
					mFooterView.setVisibility(View.GONE);
				}
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}

		super.notifyDataSetChanged();
	}

	public List<Table.User> getPermissionMember() {
		// Returns the field itself, not a copy, so later toggles appear in the list the caller
		// holds.
		return selectPermissionMemberList;
	}

	static class HeaderViewHolder {
		TextView mTextView;
	}

	public interface MenuLisenter {
		void onMenuChanged(boolean isOK);
	}
}
