/*
 * Table-level variant of the permission list. It keeps the app and space ids in the fragment
 * arguments and reports the table-permission type and table header, so the base class shows the
 * Table's table permissions.
 */
package com.bratelin.fragments.permission;

import android.os.Bundle;
import android.view.View;

import com.bratelin.R;

public class TablePermissionListFragment extends BasePermissionListFragment{

	private static final String ARG_APP_ID = "appId";
	private static final String ARG_SPACE_ID = "spaceId";

	private int appId;
    private int spaceId;
    public void setAppId(int appId,int spaceId){
        this.appId = appId;
        this.spaceId = spaceId;
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(ARG_APP_ID, appId);
            args.putInt(ARG_SPACE_ID, spaceId);
        }
    }
	@Override
	public int getAppId() {
		Bundle args = getArguments();
		return args != null ? args.getInt(ARG_APP_ID, appId) : appId;
	}
	@Override
	public int getSpaceId() {
		Bundle args = getArguments();
		return args != null ? args.getInt(ARG_SPACE_ID, spaceId) : spaceId;
	}

	@Override
	public int getType() {
		return BasePermissionListFragment.TYPE_TABLE_PERMISSION;
	}

	@Override
	public View getHeader() {
		return getActivity().getLayoutInflater().inflate(R.layout.list_header_table_permission, null);
	}

    public static TablePermissionListFragment newInstance(int appId,int spaceId) {
        TablePermissionListFragment fragment = new TablePermissionListFragment();
        // setArguments must come before setAppId, since setAppId only writes into an existing
        // bundle. Reading from the bundle lets the ids survive the system recreating the fragment,
        // when the fields reset to zero.
        fragment.setArguments(new Bundle());
        fragment.setAppId(appId,spaceId);
        return fragment;
    }
}
