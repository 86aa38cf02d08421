/*
 * Builds the app-level permission list. It keeps the app and space ids in the fragment arguments.
 * It reports the app-permission type and its own header layout, so the shared base class loads and
 * shows the app's app permissions.
 */
package com.bratelin.fragments.permission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bratelin.R;

public class AppPermissionListFragment extends BasePermissionListFragment{

	private static final String ARG_APP_ID = "appId";
	private static final String ARG_SPACE_ID = "spaceId";

	private int appId;
    private int spaceId;
    /**
     * Order matters: the bundle is written only if arguments already exist, so callers must call
     * setArguments first. Otherwise only the fields hold the ids, and they reset to zero when the
     * system recreates the fragment.
     */
    public void setAppId(int appId,int spaceId){
        this.appId = appId;
        this.spaceId = spaceId;
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(ARG_APP_ID, appId);
            args.putInt(ARG_SPACE_ID, spaceId);
        }
    }
    
    public static AppPermissionListFragment createAppPermissionListFragment(int appId,int spaceId){
    	AppPermissionListFragment appPermissionListFragment = new AppPermissionListFragment();
    	appPermissionListFragment.setArguments(new Bundle());
    	appPermissionListFragment.setAppId(appId, spaceId);
    	return appPermissionListFragment;
    }
    
    
	@Override
	public int getAppId() {
		Bundle args = getArguments();
		// A value in the arguments wins over the field; the field is used only when the key is
		// absent.
		return args != null ? args.getInt(ARG_APP_ID, appId) : appId;
	}

	@Override
	public int getSpaceId() {
		Bundle args = getArguments();
		return args != null ? args.getInt(ARG_SPACE_ID, spaceId) : spaceId;
	}
	
	
	@Override
	public int getType() {
		return BasePermissionListFragment.TYPE_APP_PERMISSION;
	}
	
	@Override
	public View getHeader() {
		return getActivity().getLayoutInflater().inflate(R.layout.list_header_app_permission, null);
		
	}
	    
    public static Fragment newInstance(int appId,int spaceId) {
        return createAppPermissionListFragment(appId, spaceId);
    }

}
