package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.bratelin.R;
import com.bratelin.adapter.fragment.HBFragmentPagerAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.config.AppConstants;
import com.bratelin.fragments.permission.AppPermissionListFragment;
import com.bratelin.fragments.permission.BasePermissionListFragment;
import com.bratelin.fragments.permission.TablePermissionListFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 表格权限设置: the table's data permissions and its apps' permissions, one tab each. Like the other
 * screens under ManageTableActivity it takes the table from AppConstants.sTable; "KEY_TABLE_ID"
 * names it. A permission whose members changed (request 24) reloads both lists.
 */
public class PermissionsSettingsActivity extends BaseActivity {
	private static final int REQ_CODE_PERMISSION_MEMBER = 24;
	private List<BasePermissionListFragment> mFragments;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_permissions_settings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(R.string.permission_settings_title);
		int tableId = getIntent().getIntExtra("KEY_TABLE_ID", 0);
		int spaceId = AppConstants.sTable.getSpaceId();
		mFragments = Arrays.<BasePermissionListFragment>asList(TablePermissionListFragment.newInstance(tableId, spaceId),
				AppPermissionListFragment.createAppPermissionListFragment(tableId, spaceId));
		final int[] titles = {R.string.permission_tab_table, R.string.title_activity_table_apps};
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new HBFragmentPagerAdapter(getSupportFragmentManager(), mFragments) {
			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE_PERMISSION_MEMBER && resultCode == RESULT_OK) {
			for (BasePermissionListFragment fragment : mFragments) {
				if (fragment.isAdded()) {
					fragment.onRefresh();
				}
			}
		}
	}
}
