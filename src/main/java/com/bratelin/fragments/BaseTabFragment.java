/*
 * Base for tab pages that carry a space id and a display name, and that declare three callback
 * interfaces for space data, role and app-list changes. The name is computed once by createName
 * during construction and cached for getName.
 */
package com.bratelin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import com.bratelin.model2.Space;

public abstract class BaseTabFragment extends BaseFragment {

	public interface SpaceDataUpdater {
		public void updateSpace(Space space);
		public void updateSpaceData();		
	}
	
	public interface RoleHolder {
		public boolean getRole();

		public void updateRole();
	}
	public interface OnAppListItemChangeListener{
		public void OnAppListItemChanged(boolean isChanged);
	}

	private CharSequence mName;
	protected int mSpaceId;

	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Returns this so the id can be set in the same expression that creates the fragment.
	 */
	public BaseTabFragment setSpaceId(int spaceId) {
		this.mSpaceId = spaceId;
		return this;
	}
	
	protected abstract CharSequence createName();

	/**
	 * createName runs inside the base constructor, before subclass fields are initialised, so
	 * overrides must not depend on instance state or arguments.
	 */
	public BaseTabFragment() {
		this.mName = createName();
	}

	public CharSequence getName() {
		return mName;
	}

	/**
	 * A request to stop is skipped when no refresh is showing, while a request to start always
	 * goes through. Nothing here assigns mSwipeRefreshLayout, so a subclass must set it; while it
	 * is null this does nothing.
	 */
	protected void setRefreshing(boolean refreshing) {
		if(mSwipeRefreshLayout!=null){
			if(!refreshing&&mSwipeRefreshLayout.isRefreshing()){
				mSwipeRefreshLayout.setRefreshing(refreshing);
			}else if(refreshing){
				mSwipeRefreshLayout.setRefreshing(refreshing);
			}				
		}
	}

}
