package com.bratelin.fragments.permission;

import android.support.v4.app.Fragment;
import android.view.View;

import com.bratelin.R;

public class AppPermissionListFragment extends BasePermissionListFragment{

	private int appId;
    private int spaceId;
    /**
     * Both ids must be set before the view is built, because setupView and initData read them. If
     * never set, both stay 0.
     */
    public void setAppId(int appId,int spaceId){
        this.appId = appId;
        this.spaceId = spaceId;
    }
    
    public static AppPermissionListFragment createAppPermissionListFragment(int appId,int spaceId){
    	AppPermissionListFragment appPermissionListFragment = new AppPermissionListFragment();
    	appPermissionListFragment.setAppId(appId, spaceId);
    	return appPermissionListFragment;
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
		return BasePermissionListFragment.TYPE_APP_PERMISSION;
	}
	
	@Override
	public View getHeader() {
		// Inflated with no parent, so the header's root layout params are not applied. Needs an
		// attached activity.
		View view = getActivity().getLayoutInflater().inflate(R.layout.list_header_app_permission, null);
		return view;
		
	}
	    
    public static Fragment newInstance(int appId,int spaceId) {
        return createAppPermissionListFragment(appId, spaceId);
    }

}
