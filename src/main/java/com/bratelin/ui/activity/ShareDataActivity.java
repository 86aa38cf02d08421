/*
 * Lets the user pick which fields of one item to share, creates a share link for them and hands
 * that link to an app chosen in a dialog. onCreate reads the intent extras, builds the views and
 * the adapter, then loads the table for mAppId. Each delivery of the table splits its fields into
 * a view-only list and an updatable list, which putResultInAdapter turns into adapter groups.
 * Tapping the share view runs prepareShareData, whose success callback stores mItemShare and opens
 * SharedDialog. Picking an app calls share(), which sets mNeedFinish so that onResume closes the
 * activity once the user comes back.
 */
package com.bratelin.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.ShareDataListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.enums.TaskStatus;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Item;
import com.bratelin.model2.ShareDataGroup;
import com.bratelin.model2.Table;
import com.bratelin.model2.User;
import com.bratelin.share.SharedHelper;
import com.bratelin.tools.HBUtils;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.bratelin.view.wxshare.SharedDialog;
import com.jalsalio.sdk.domain.field.Field;

import java.util.ArrayList;
import java.util.List;

public class ShareDataActivity extends BaseActivity{
	public static final String EXTRA_KEY_APP_ID = "EXTRA_KEY_APP_ID";
	public static final String EXTRA_KEY_ITEM_ID = "EXTRA_KEY_ITEM_ID";
	User user;
	public static final String TAG = ShareDataActivity.class.getSimpleName();
	public static final String EXTRA_KEY_ITEM_TITLE = "EXTRA_KEY_ITEM_TITLE";
	public static final String EXTRA_KEY_ITEM_ALLOW_UPDATE = "EXTRA_KEY_ITEM_ALLOW_UPDATE";
	
	private ShareDataListAdapter mShareDataListAdapter;
	private ExpandableListView expandableListView;
	/**
	 * Nothing in this class assigns it, so it stays at the int default 0, and the group click
	 * handler collapses group 0 whenever another group is clicked.
	 */
	private int defaultExpandIndex;
	/**
	 * Starts at 0, like defaultExpandIndex, and afterwards holds the group that was clicked last.
	 */
	public int lastClickPosition;
	private List<ShareDataGroup> shareDataList = new ArrayList<ShareDataGroup>();
	/**
	 * Holds every field that is not an attachment field, so it is a superset of
	 * lookAndUpdateFieldList.
	 */
	private List<Field> lookOnlyFieldList = new ArrayList<Field>();
	private List<Field> lookAndUpdateFieldList = new ArrayList<Field>();

	private String mItemId;
	private String mItemTitle;
	private boolean mAllowUpdate;
	private long mAppId;
	private SharedDialog mSharedDialog;
	private Item.ItemShare mItemShare;
	private ProgressBar mProgressBar;
	private CommonIconTextView mShareIcon;
	private View mShareView;
	private TextView mShareToWeixinTextView;
	
	/**
	 * Set by share(); onResume checks it so the activity closes when the user returns from the
	 * target app.
	 */
	private boolean mNeedFinish = false;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_share_data;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		user = ContactsManager2.getInstance().getUser();
		initIntentData();
		initView();
		initToolBar();
		// The adapter must exist before prepareWeixinShareData runs, because the table callbacks
		// call putResultInAdapter, which uses mShareDataListAdapter.
		initExpandableListView();
		prepareWeixinShareData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mNeedFinish){
			finish();
		}
	}
	
	private void initIntentData(){
		// A missing extra gives 0, and prepareWeixinShareData then loads nothing.
		mAppId = getIntent().getLongExtra(EXTRA_KEY_APP_ID, 0);
		mItemId = getIntent().getStringExtra(EXTRA_KEY_ITEM_ID);
		mItemTitle = getIntent().getStringExtra(EXTRA_KEY_ITEM_TITLE);
		// Defaults to false, which gives a single view-only group and no update field ids.
		mAllowUpdate = getIntent().getBooleanExtra(EXTRA_KEY_ITEM_ALLOW_UPDATE, false);
	}
	
	private void initToolBar() {
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_up);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setTitle(R.string.title_activity_share_data);
	}
	
	private void initView(){
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_share_data);
		mProgressBar.setVisibility(View.GONE);
		mShareIcon = (CommonIconTextView) findViewById(R.id.share_icon);
		mShareIcon.setIcon("&#xe949");
		mShareView = findViewById(R.id.fl_share);
		mShareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The RUNNING state disables mShareView, so repeated taps cannot start a second
				// request before a callback restores the button.
				updateShareButtonState(TaskStatus.RUNNING);
				prepareShareData();
			}
		});
		mShareToWeixinTextView = (TextView) findViewById(R.id.tv_share_to_weixin);
		mSharedDialog = new SharedDialog(this);
		mSharedDialog.setOnItemClickListener(mSharedAppClickListener);
	}
	
	/**
	 * PREPARING and FINISHED both show the idle button; any other status leaves the views
	 * unchanged.
	 */
	private void updateShareButtonState(TaskStatus taskStatus) {
		switch (taskStatus) {
		case RUNNING :
			mProgressBar.setVisibility(View.VISIBLE);
			mShareIcon.setVisibility(View.GONE);
			mShareToWeixinTextView.setText(R.string.sharing_to_weixin);
			mShareToWeixinTextView.setTextColor(getResources().getColor(R.color.gray_8C8C8C));
			mShareView.setEnabled(false);
			mShareView.setBackgroundResource(R.drawable.btn_bg_blue_disabled_market);
			break;
		case PREPARING :
		case	FINISHED :
			mProgressBar.setVisibility(View.GONE);
			mShareIcon.setVisibility(View.VISIBLE);
			mShareToWeixinTextView.setText(R.string.share);
			mShareView.setEnabled(true);
			mShareToWeixinTextView.setTextColor(getResources().getColor(R.color.white));
			mShareView.setBackgroundResource(R.drawable.bg_selector_green_to_gray);
			break;
		default :
			break;
		}
	}
	
	private void prepareShareData() {
		List<ShareDataGroup> selectedShareDataGroup = mShareDataListAdapter.getSelectedShareDataGroup();
		// With nothing selected the button is restored and no request is sent.
		if(selectedShareDataGroup == null || selectedShareDataGroup.isEmpty()){
			updateShareButtonState(TaskStatus.FINISHED);
			return;
		}
		List<Long> displayFieldIdList = new ArrayList<Long>();
		//第一个是显示字段
		ShareDataGroup displayShareData = selectedShareDataGroup.get(0);
		List<ShareDataGroup.FieldItem> displayFieldList = displayShareData.getChildData();
		for (ShareDataGroup.FieldItem fieldItem : displayFieldList) {
			displayFieldIdList.add(fieldItem.field.fieldId);
		}
		//第二个是修改字段
		List<Long> updateFieldIdList = new ArrayList<Long>();
		// Index 1 is read only when update is allowed, which matches putResultInAdapter adding the
		// second group only in that case.
		if(mAllowUpdate){
			ShareDataGroup updateShareData = selectedShareDataGroup.get(1);
			List<ShareDataGroup.FieldItem> updateFieldList = updateShareData.getChildData();
			for (ShareDataGroup.FieldItem fieldItem : updateFieldList) {
				updateFieldIdList.add(fieldItem.field.fieldId);
			}
		}
		
		Item.ShareData mShareData = new Item.ShareData();
		// The permission is VIEW_UPDATE_PART whether or not mAllowUpdate is set.
		mShareData.setPermission(Item.ShareData.PERMISSION.VIEW_UPDATE_PART.name);
		
		// Each updatable field must also be displayed: display [1,2] with update [2,3] becomes
		// display [1,2,3] and keeps update [2,3].
		for (Long aLong : updateFieldIdList) {
			if(!displayFieldIdList.contains(aLong)){
				displayFieldIdList.add(aLong);
			}
		}
		
		mShareData.setDisplay_field_ids(displayFieldIdList);
		mShareData.setUpdate_field_ids(updateFieldIdList);
		
		Bratelin.itemShareHelper.createItemShare(mItemId, mShareData, new DataLoaderCallback<Item.ItemShare>() {
			@Override
			public void onLoadCacheFinished(Item.ItemShare object) {
			}
			
			@Override
			public void onLoadDataFinished(Item.ItemShare object) {
				updateShareButtonState(TaskStatus.FINISHED);
				mItemShare = object;
				// A null result means no link was created, so the dialog stays closed and an error
				// message is shown.
				if(mItemShare != null){
					mSharedDialog.show();
				}else{
					show(getString(R.string.error_get_share_url));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorOccured(HBException e) {
				// PREPARING renders the same idle button as FINISHED, so the user can tap share
				// again after an error.
				updateShareButtonState(TaskStatus.PREPARING);
				if(e !=null){
					show(e.getMessage());
				}
			}
		});
	}
	
	private SharedDialog.SharedAppClickListener mSharedAppClickListener = new SharedDialog.SharedAppClickListener() {
		@Override
		public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp) {
			// The dialog is closed before the share is handed off.
			mSharedDialog.dismiss();
			share(sharedApp);
		}
	};
	
	private void share(SharedDialog.SharedApp sharedApp){
		User mUser = ContactsManager2.getInstance().getUser();
		// With no user the title starts with a space followed by the invitation text.
		String userName = "";
		if(mUser != null){
			userName = mUser.getName();
		}
		String title = userName+" "+"邀请您查看这条数据"; 
		String description = mItemTitle;
		SharedHelper helper = new SharedHelper(this);
		// mItemShare is only set by the createItemShare callback, and the dialog only opens when
		// it is non-null.
		helper.shareItem(description, title, mItemShare.getUrl(), sharedApp);
		mNeedFinish = true;
	}
	
	
	private void prepareWeixinShareData(){
		if(mAppId != 0){
			Bratelin.tableHelper.getTable(mAppId, true, false, new DataLoaderCallback<Table>(){
				@Override
				public void onLoadCacheFinished(Table object) {
					// The cached and the loaded table both go through the same rebuild, so the
					// second delivery replaces the first.
					prepareFieldList(object);
				}
				@Override
				public void onLoadDataFinished(Table object) {
					prepareFieldList(object);
				}
				private void prepareFieldList(Table object){
					// Clearing both lists first keeps a second delivery from duplicating fields.
					lookAndUpdateFieldList.clear();
					lookOnlyFieldList.clear();
					if(object != null){
						List<Field> fields = object.getFields(); 
						if(!HBUtils.isEmpty(fields)){
							for (Field field : fields) {
								// Attachment fields are left out of both groups, and an updatable
								// field appears in both lists.
								if(!field.is_attach_field()){
									lookOnlyFieldList.add(field);
									if(field.isAllow_update()){
										lookAndUpdateFieldList.add(field);
									}
								}
							}
							// Runs only when the table has fields; otherwise the adapter keeps
							// whatever groups it already had.
							putResultInAdapter();
						}
					}
				}	
			}, new ErrorListener(){
				@Override
				public void onErrorOccured(HBException e) {
					if(e !=null){
						show(e.getMessage());
					}
				}
			});
		}
	}
	
	private void putResultInAdapter(){
		// the table may arrive twice (cache, then network); rebuild the groups instead of appending
		shareDataList.clear();
		// Group 0 is the view-only group, which prepareShareData reads as the display fields.
		ShareDataGroup shareDataGroup1 = new ShareDataGroup();
		shareDataGroup1.setName(getString(R.string.share_data_view_only));
		List<ShareDataGroup.FieldItem> fieldList1 = new ArrayList<ShareDataGroup.FieldItem>();
		for (Field field : lookOnlyFieldList) {
			fieldList1.add(new ShareDataGroup.FieldItem(field, 1));
		}
		shareDataGroup1.setChildData(fieldList1);
		shareDataList.add(shareDataGroup1);
		
		// Group 1 exists only when update is allowed, which matches the index that
		// prepareShareData reads.
		if(mAllowUpdate){
			ShareDataGroup shareDataGroup2 = new ShareDataGroup();
			shareDataGroup2.setName(getString(R.string.share_data_modify_available));
			List<ShareDataGroup.FieldItem> fieldList2 = new ArrayList<ShareDataGroup.FieldItem>();
			for (Field field : lookAndUpdateFieldList) {
				fieldList2.add(new ShareDataGroup.FieldItem(field, 1));
			}
			shareDataGroup2.setChildData(fieldList2);
			shareDataList.add(shareDataGroup2);
		}
		
		// The same list instance is passed on every rebuild, after it has been cleared and
		// refilled.
		mShareDataListAdapter.setData(shareDataList);
		
		// Selects every field of group 1 when update is allowed, and of group 0 otherwise.
		if(mAllowUpdate){
			mShareDataListAdapter.setSelectAll(1,true);
		}else{
			mShareDataListAdapter.setSelectAll(0,true);
		}
		
	}
	
	private void initExpandableListView(){
		mShareDataListAdapter = new ShareDataListAdapter(this);
		expandableListView = (ExpandableListView) findViewById(R.id.listView);
		expandableListView.setBackgroundResource(R.drawable.dialog_background);
		expandableListView.setGroupIndicator(null);
		
		expandableListView.setOnGroupClickListener(onGroupClickListener);
		expandableListView.setOnChildClickListener(onGroupChildClickListener);
		expandableListView.setAdapter(mShareDataListAdapter);
		// Passes the update flag to the adapter, which is already attached to the list.
		mShareDataListAdapter.setAllowUpdate(mAllowUpdate);
	}
	
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			/**
			 * Make sure there can be only one expanded list at a time.
			 * collapse the default group, make it in invisible state whatsoever.
			 */
			if (defaultExpandIndex != -1 && defaultExpandIndex != groupPosition) {
				// Because defaultExpandIndex stays 0, clicking group 1 collapses group 0 here.
				parent.collapseGroup(defaultExpandIndex);
			}
				
			// Toggles the clicked group by hand because the handler returns true, which stops the
			// list from doing its own toggle.
			if (expandableListView.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}

			// Example: lastClickPosition 0 and a click on group 1 expand group 1, collapse group 0
			// and then set lastClickPosition to 1.
			if (lastClickPosition != -1 && lastClickPosition != groupPosition) {
				parent.collapseGroup(lastClickPosition);
			}
			lastClickPosition = groupPosition;
			return true;

		}
		
	};
	
	/**
	 * 将子列表的点击事件传送给adapter
	 */
	private ExpandableListView.OnChildClickListener onGroupChildClickListener = new ExpandableListView.OnChildClickListener(){
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The adapter records the selection; collapsing and then expanding the same group
			// makes the list rebuild its rows so the change shows.
			mShareDataListAdapter.setSelected(groupPosition, childPosition);
			parent.collapseGroup(groupPosition);
			parent.expandGroup(groupPosition);
			// Returning true marks the click as handled.
			return true;
		}
	};
}
