package com.bratelin.fragments.permission;

import android.view.View;

import com.bratelin.R;

public class TablePermissionListFragment extends BasePermissionListFragment{

	private int appId;
    private int spaceId;
    /**
     * Both ids must be set before the view is built; newInstance does this. If never set, both
     * stay 0.
     */
    public void setAppId(int appId,int spaceId){
        this.appId = appId;
        this.spaceId = spaceId;
    }
	@Override
	public int getAppId() {
		return appId;
	}
	@Override
	public int getSpaceId() {
		return spaceId;
	}

	@Override
	public int getType() {
		return BasePermissionListFragment.TYPE_TABLE_PERMISSION;
	}

	@Override
	public View getHeader() {
		// Called from setupView, so the activity is attached by then.
		View view = getActivity().getLayoutInflater().inflate(R.layout.list_header_table_permission, null);
		return view;
	}

    public static TablePermissionListFragment newInstance(int appId,int spaceId) {
        TablePermissionListFragment fragment = new TablePermissionListFragment();
        fragment.setAppId(appId,spaceId);
        return fragment;
    }
}
