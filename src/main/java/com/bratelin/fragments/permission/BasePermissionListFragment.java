/*
 * Shared base for the permission lists: subclasses supply the app id, space id, list type and
 * header, and this class shows the list and opens member management for a tapped row. initView
 * wires the ListView and adapter first; onActivityCreated then calls initData, which fills the
 * list when the load finishes, and onRefresh repeats that load. The type picks which list of the
 * loaded Table is shown: table permissions or app permissions.
 */
package com.bratelin.fragments.permission;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelin.R;
import com.bratelin.adapter.PermissionAdapter;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.model2.Permission;
import com.bratelin.model2.Table;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.IntentUtils;
import com.bratelin.ui.activity.PermissionsMemberManagementActivity;

import java.util.List;

public abstract class BasePermissionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private List<Permission> permissions;
	
	private PermissionAdapter mPermissionAdapter;
	private ListView mListView;
	private View mHeader;
	private View mFooter;
	
	public static final int TYPE_TABLE_PERMISSION =0;
	public static final int TYPE_APP_PERMISSION =1;
	
	/**
	 * Read only in setupView, so it must be set before the view is built; turning it off later
	 * leaves an added header in place.
	 */
	boolean isHeaderEnabled = true;
	
	public abstract int getAppId();
	public abstract int getSpaceId();
	public abstract int getType();
	public abstract View getHeader();
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_base_permission;
	}


	@Override
	protected void initView(View view, LayoutInflater inflater) {
		setupView(view, inflater);
		initEmptyView(view);
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}


	/**
	 * Both types load the same Table by app id. A null result, an empty chosen list or a load
	 * error all end in the empty view, and the error path first checks that the fragment is still
	 * attached.
	 */
	private void initData() {
		Bratelin.tableHelper.getPermissions(getAppId(), new NetDataLoaderCallback<Table>() {
			@Override
			public void onLoadDataFinished(final Table content) {

				if (content == null) {
					setEmptyView();
					return;
				}

				if(getType()==BasePermissionListFragment.TYPE_TABLE_PERMISSION){
					permissions = content.getPermissions();
				}else{
					permissions = content.getApp_permissions();
				}

				if (!HBUtils.isEmpty(permissions)) {
					setHidenEmptyView();
					mPermissionAdapter.setData(permissions);
					mListView.setAdapter(mPermissionAdapter);
				}else{
					setEmptyView();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException exception) {
				
				if(isAdded()){
					setEmptyView();
				}
			}
		});
	}
	
	public void setupView(View view,LayoutInflater inflater){
		// The adapter is created with the space id before any data arrives and is set on the list
		// at once, so the header and footer are in place before the load returns.
		mPermissionAdapter = new PermissionAdapter(getActivity(),getSpaceId());

		mFooter = inflater.inflate(R.layout.item_list_footer_permission, null);
		mListView = (ListView)view.findViewById(android.R.id.list);
		mHeader = getHeader();
		
		if(isHeaderEnabled&&mHeader!=null){
			mListView.addHeaderView(mHeader);
		}
		
		if(mFooter!=null){
			mListView.addFooterView(mFooter);
		}
		
		mListView.setAdapter(mPermissionAdapter);
		mListView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Header and footer taps are skipped by comparing the clicked view. The row id, not the
		// position, indexes the permissions list, so the adapter's ids must match list indexes.
		if(view!=mHeader&&view!=mFooter&&!HBUtils.isEmpty(permissions)){
			Permission pm = permissions.get((int)id);
			if(pm!=null){
				Intent intent = new Intent();
				// The space id is put on the Permission and also sent as its own extra, together
				// with the list type, to the member management screen opened with request code 24.
				pm.setSpaceId(getSpaceId());
				intent.putExtra("permission", pm);
				intent.putExtra("spaceId", getSpaceId());
				intent.putExtra("PARAM_KEY_PERMISSION_TYPE", getType());
				
				IntentUtils.jumpToActivityForResult(getActivity(), PermissionsMemberManagementActivity.class, 
						24,intent);
		}
	  }
	}
	
	public boolean isHeaderEnabled() {
		return isHeaderEnabled;
	}
	public void setHeaderEnabled(boolean isHeaderEnabled) {
		this.isHeaderEnabled = isHeaderEnabled;
	}
	
	
	@Override
	public void onRefresh() {
		initData();
	}
	
}
