package com.bratelin.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bratelin.R;
import com.bratelin.adapter.PermissionManagementAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.model2.Permission;
import com.bratelin.model2.PermissionMember;
import com.bratelin.model2.PermissionParams;
import com.bratelin.model2.PermissionResult;
import com.bratelin.model2.SpaceMember;
import com.bratelin.model2.Table;
import com.bratelin.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限成员管理: the members of one permission ("permission") above the other members of the space
 * ("spaceId"). Members without the permission can be ticked; OK authorizes them and returns
 * RESULT_OK.
 */
public class PermissionsMemberManagementActivity extends BaseActivity implements PermissionManagementAdapter.MenuLisenter {
	private Permission mPermission;
	private PermissionManagementAdapter mAdapter;
	private boolean mChanged;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_permissions_member_management;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermission = (Permission) getIntent().getSerializableExtra("permission");
		initToolBarWithTitle(mPermission.getName());
		mAdapter = new PermissionManagementAdapter(this);
		((StickyListHeadersListView) findViewById(R.id.list)).setAdapter(mAdapter);
		showLoadingView();
		Bratelin.spaceMemberHelper.getAll(getIntent().getIntExtra("spaceId", 0), new NetDataLoaderCallback<List<SpaceMember>>() {
			@Override
			public void onLoadDataFinished(List<SpaceMember> members) {
				setHidenEmptyView();
				mAdapter.setData(buildMembers(members));
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				setErrorView(e.getMessage());
			}
		});
	}

	/**
	 * The permission's users and departments first, then every space member not among them.
	 */
	private List<PermissionMember> buildMembers(List<SpaceMember> spaceMembers) {
		List<Table.User> owners = mPermission.getUsers() == null ? new ArrayList<Table.User>() : mPermission.getUsers();
		List<PermissionMember> members = new ArrayList<>();
		for (Table.User user : owners) {
			members.add(new PermissionMember(user, true));
		}
		for (SpaceMember spaceMember : spaceMembers) {
			Table.User user = SpaceMember.TYPE_DEPARTMENT.equals(spaceMember.getType())
					? new Table.User((int) spaceMember.getDepartment_id(), spaceMember.getAvailableName(), null)
					: spaceMember.getMember();
			if (user != null && !owners.contains(user)) {
				members.add(new PermissionMember(user, false));
			}
		}
		return members;
	}

	@Override
	public void onMenuChanged(boolean isOK) {
		mChanged = isOK;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		menu.findItem(R.id.action_ok).setVisible(mChanged);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ok) {
			savePermissionMembers();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void savePermissionMembers() {
		List<Integer> userIds = new ArrayList<>();
		List<Integer> departmentIds = new ArrayList<>();
		for (Table.User user : mAdapter.getPermissionMember()) {
			if (user.getCompany_department_id() != 0) {
				departmentIds.add(user.getCompany_department_id());
			} else {
				userIds.add(user.getUserId());
			}
		}
		PermissionParams params = new PermissionParams();
		params.setTarget_permission_id(mPermission.getPermissionId());
		params.setUser_ids(userIds);
		params.setCompany_department_ids(departmentIds);
		showLoadingView();
		Bratelin.tableHelper.updateTablePermission(mPermission.getTableId(), params, new DataLoaderCallback<PermissionResult>() {
			@Override
			public void onLoadCacheFinished(PermissionResult result) {
			}

			@Override
			public void onLoadDataFinished(PermissionResult result) {
				setResult(RESULT_OK);
				finish();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				setHidenEmptyView();
				show(e.getMessage());
			}
		});
	}
}
