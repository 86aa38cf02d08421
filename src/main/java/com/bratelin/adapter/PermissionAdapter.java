/*
 * Binds each permission rule to a card that shows its name, lookup scope, rights, assigned users
 * and departments, and whether it is the default. Each bind attaches a new add-member listener
 * that remembers the bound position. Clicking it opens the member management screen for that
 * permission and space and expects a result back.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.model2.CompanyMember;
import com.bratelin.model2.Permission;
import com.bratelin.model2.Table;
import com.bratelin.tools.IntentUtils;
import com.bratelin.ui.activity.PermissionsMemberManagementActivity;
import com.bratelin.view.permission.CustomPermissionCardView;
import com.bratelin.view.permission.PermissionCardView;

import java.util.List;

public class PermissionAdapter extends CommonAdapter<Permission> {

	private int mSpaceId;

	public PermissionAdapter(Context mContext,int spaceId) {
		super(mContext);
		mSpaceId = spaceId;
	}

	@Override
	public void convertView(ViewHolder helper, Permission permission, int position) {
		CustomPermissionCardView mCustomPermissionCardView = (CustomPermissionCardView) helper
				.getView(R.id.custom_permission_cardview);
		mCustomPermissionCardView.setTitle(permission.getName());

		// A null filter means the rule can look up everything (ALL); any filter narrows it to
		// PART.
		mCustomPermissionCardView
				.setLookupAccess(permission.getFilter() == null ? PermissionCardView.LookupAccess.ALL
						: PermissionCardView.LookupAccess.PART);
		mCustomPermissionCardView.setOperationAccess(permission.getRights());
		permission.getUsers();
		mCustomPermissionCardView.setUsersCount(getMemberCount(permission));
        mCustomPermissionCardView.setUsers(permission.getUsers(), permission.getDepartments());
		mCustomPermissionCardView.setDefaultViewVisibility(permission.isDefaultValue() ? View.VISIBLE : View.GONE);
		// Each card gets its own listener holding the position it was bound with.
		OnAddMemberClickEvent addMemberClickEvent = new OnAddMemberClickEvent();
		addMemberClickEvent.position = position;
		mCustomPermissionCardView.setOnAddMemberClickListener(addMemberClickEvent);
		// The card is marked available only when the permission is not flagged as an exception.
		mCustomPermissionCardView.setPermissionAvailable(!permission.isException());
	}
	
	/**
	 *  @方法说明： 根据不同字段看这个权限有多少人
	 */
	private int getMemberCount(Permission permission){
		// Counts users and departments together, treating a null list as zero; for example, 3
		// users and 2 departments give 5.
		List<Table.User> users = permission.getUsers();
		List<CompanyMember.Department> departments = permission.getDepartments();
        int userCount = 0;
		if(users != null)
			userCount = users.size();
		
		if(departments != null )
			userCount += departments.size();
		return userCount;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_permission;
	}

	public class OnAddMemberClickEvent implements View.OnClickListener {
		public int position;

		@Override
		public void onClick(View v) {
			// The item is fetched at click time from the stored position. The permission and the
			// space id go in as extras, and the activity starts for a result under request code
			// 24.
			Permission pm = getItem(position);
			Intent intent = new Intent();
			intent.putExtra("permission", pm);
			intent.putExtra("spaceId", mSpaceId);
			IntentUtils.jumpToActivityForResult(mContext, PermissionsMemberManagementActivity.class,
					24, intent);
		}
	}
}
