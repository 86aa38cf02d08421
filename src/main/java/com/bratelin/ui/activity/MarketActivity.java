/*
 * Shows market categories in an expandable list and offers two ways to make a table: scanning a QR
 * code for a table made on PC, or building one by hand. Loaded category groups are merged into one
 * category list for the adapter, and group taps keep one group open at a time. The PC path needs a
 * space id: one passed in the intent goes straight to the scan screen. Otherwise all spaces are
 * queried, and the user is asked to create a space or pick one before scanning. mSpaceId is the
 * shared state that every outgoing screen receives, and OK results from scan or detail screens
 * finish this screen with RESULT_OK.
 */
package com.bratelin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.adapter.MarketExpandableListAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.creater.table.CreateTableActivity;
import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.model2.Space;
import com.bratelin.model2.Table;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.IntentUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.dialog.ChoseSpaceDialogActivity;
import com.bratelin.view.NestedExpandableListView;
import com.jalsalio.sdk.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, MarketExpandableListAdapter.OnClickUseButtonListener {
	
	/**
	 * Extra key read in onCreate and forwarded to the scan screen; a missing extra reads as 0,
	 * meaning no space.
	 */
	public static final String INTENT_KEY_SPACE_ID = "spaceId";
	public static final int REQ_CODE_CHOSE_SPACE = 1000;
	
	private static final String TITLE = "创建表格"; 
	private static final int REQ_SCAN = 24;
	
	/**
	 * Group index of the previous tap, collapsed when a different group is tapped; as an int field
	 * it starts at 0.
	 */
	public int lastClickPosition;
	
	private MarketExpandableListAdapter mAdapter;
	private NestedExpandableListView mExpandableListView;
	private View mCreateOnPCView;
	private View mCreateDIYView;
	private ScrollView mScrollView;
	
	/**
	 * 0 means no space is known yet; set from the intent, from the space picker's result or from a
	 * newly created space.
	 */
	private int mSpaceId;
	private boolean mIsCreatedSpace = false;
	
	private int defaultExpandIndex;        //存储默认展开的位置
	
	/**
	 * Both callbacks merge every group's categories into one flat list, e.g. groups holding 3 and
	 * 2 categories give a 5-item list for the adapter.
	 */
	private DataLoaderCallback<List<MarketCategoryGroup>> mDataLoaderCallback = new DataLoaderCallback<List<MarketCategoryGroup>>() {

		@Override
		public void onLoadCacheFinished(List<MarketCategoryGroup> object) {
			if(object != null && object.size() >0) {
				List<MarketCategoryGroup.Category> categories = new ArrayList<MarketCategoryGroup.Category>();
				for(int i=0; i<object.size(); i++) {
					categories.addAll(object.get(i).getCategories());
				}
				putResultsInAdapter(categories);
			}
		}

		@Override
		public void onLoadDataFinished(List<MarketCategoryGroup> object) {
			if(object != null && object.size() >0) {
				List<MarketCategoryGroup.Category> categories = new ArrayList<MarketCategoryGroup.Category>();
				for(int i=0; i<object.size(); i++) {
					categories.addAll(object.get(i).getCategories());
				}
				putResultsInAdapter(categories);
			} else {
				// Only an empty network result shows the empty view; an empty cache result changes
				// nothing.
				setEmptyView();
			}
		}

	};
	
	private ErrorListener mErrorListener = new ErrorListener() {
		
		@Override
		public void onErrorOccured(HBException e) {
			// A null exception is ignored, so nothing is shown.
			if(e != null) {
				show(e.getMessage());
			}
		}
	};

	// 查询所有空间后回调
	private com.bratelin.cache.helper.CacheDataLoaderCallback<List<Space>> ondataLoadFinishedListener = new CacheDataLoaderCallback<List<Space>>() {
		
		// Only spaces whose rights include "update" count; if there are none, or no spaces at all,
		// the create-space dialog opens instead of the picker.
		@Override
		public void onLoadCacheFinished(List<Space> object) {
			// 所查询的spaceId为0，则跳出创建空间dialog；否则则选择某一空间include该App
			if(HBUtils.isEmpty(object)) {
				createWorkspace();
			} else {
				List<Space> spaces = new ArrayList<Space>();
				// 仅将具有update权限的空间列出来
				for(int i=0; i<object.size(); i++) {
					if(object.get(i).getRights().contains("update")) {
						spaces.add(object.get(i));
					}
				}
				
				if(HBUtils.isEmpty(spaces)) {
					createWorkspace();
				} else {
					// The picker's answer arrives in onActivityResult under REQ_CODE_CHOSE_SPACE.
					IntentUtils.jumpToActivityForResult(MarketActivity.this, ChoseSpaceDialogActivity.class, REQ_CODE_CHOSE_SPACE, new Intent());
				}
			}
		}
	};
	
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Toggles the tapped group and collapses the earlier one, e.g. group 1 open and group
			// 3 tapped: 1 collapses, 3 expands, lastClickPosition becomes 3; tapping 3 again
			// collapses it.
			if(defaultExpandIndex != -1 && defaultExpandIndex != groupPosition) {//展开一个group时收起上次展开的group
				parent.collapseGroup(defaultExpandIndex);
			}
			if (mExpandableListView.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			}else{
				parent.expandGroup(groupPosition);
			}
			
			// 控制产生互斥的收缩
			if(lastClickPosition != -1 && lastClickPosition != groupPosition) {
				parent.collapseGroup(lastClickPosition);
			}
			lastClickPosition = groupPosition;
			
			mAdapter.setSelected(groupPosition);
			// Returning true marks the click as handled, so the list does not toggle the group a
			// second time.
			return true;
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_market2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBarWithTitle(TITLE);
		// Defaults to 0 when the caller gave no space.
		mSpaceId = getIntent().getIntExtra(INTENT_KEY_SPACE_ID, 0);
		initListView();
		initView();
		requestData();
		
		if(mSpaceId == 0) {
			EventLogAgent.insertEventLog("v4_app_install_from_explore");
		} else {
			EventLogAgent.insertEventLog("v4_app_market_create_open", String.valueOf(mSpaceId));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	 @Override
	 protected void onStop() {
		 super.onStop();
	 }

	private void initView(){
		mCreateOnPCView = findViewById(R.id.view_create_on_pc);
		mCreateDIYView = findViewById(R.id.view_create_by_yourself);

		mCreateOnPCView.setOnClickListener(this);
		mCreateDIYView.setOnClickListener(this);
	}
	
	private void initListView(){
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mExpandableListView = (NestedExpandableListView)findViewById(R.id.expandable_lv);
		mAdapter = new MarketExpandableListAdapter(this);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setGroupIndicator(null);
		
		mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		// Kept hidden until putResultsInAdapter has data to show.
		mExpandableListView.setVisibility(View.GONE);
		mExpandableListView.setSelectedGroup(0);
		
		mAdapter.setOnClickUseButtonListener(this);//为Item按钮设置监听器
		
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		showLoadingView();
	}
	
	private void putResultsInAdapter(List<MarketCategoryGroup.Category> result) {
		LogUtil.d(TAG, "putResultsInAdapter: "+ "result = " + JsonParser.toJson(result));
		// Clears the empty view, selects group 0 and expands it without animation before the list
		// is made visible.
		setHidenEmptyView();
		
		mAdapter.setData(result);
		mAdapter.setSelected(0);
		mExpandableListView.expandGroup(0 , false);
		mExpandableListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning screen resets the scroll position to the top.
		mScrollView.fullScroll(ScrollView.FOCUS_UP);
		if(requestCode == REQ_CODE_CHOSE_SPACE) {
			if(data != null) {
				// The picker returns a long id; 0, or a null intent, means nothing was chosen and
				// no scan starts.
				long spaceId = data.getLongExtra("KEY_CHOSEN_SPACE_ID", 0);
				if(spaceId != 0) {
					mSpaceId = (int) spaceId;
					toScanActivity();
				}
			}
		} else if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		
	}

	// this method is not use now
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * 在没有一个空间的情况下通过QR创建表格调用此方法
	 */
	private void createWorkspace() {
		// Dialog asking for a new space name; a successful create stores the new id and goes on to
		// the scan screen, a failure shows the error message.
		View v = getLayoutInflater().inflate(R.layout.create_space, null);
		final EditText editText =  (EditText) v.findViewById(R.id.et_space_name);
		TextView mTip = (TextView) v.findViewById(R.id.tv_remark);
		mTip.setVisibility(View.VISIBLE);
		HBUtils.getDialogBuilder(this)
		.setTitle(getString(R.string.title_create_space))
		.setView(v)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty name only shows a toast; no create request is sent.
				if(editText.getText().toString().isEmpty()) {
					ToastUtil.showToast(MarketActivity.this, getString(R.string.empty_input), Toast.LENGTH_SHORT);
				} else {
					Bratelin.spaceHelper.create(editText.getText().toString(), new NetDataLoaderCallback<Space>() {

						@Override
						public void onLoadDataFinished(Space object) {
							mIsCreatedSpace = true;
							mSpaceId = object.getSpaceId();
							toScanActivity();
						}

					}, new ErrorListener() {

						@Override
						public void onErrorOccured(HBException e) {
							ToastUtil.showToast(MarketActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
						}
					});
				}
			}
		}).create().show();
	}
	
	@Override
	public void onClick(View v) {
		//通过PC创建，这里需要先查询所有空间，来选择空间
		if(v == mCreateOnPCView) {
			if(mSpaceId != 0) {
				toScanActivity();
			} else {
				Bratelin.spaceHelper.asyncQueryAllSpaces(ondataLoadFinishedListener);
			}
		} else if(v == mCreateDIYView) {
			jumpToCreateAppActivity();
		}
	}
	
	/**
	 * 跳到创建应用的页面
	 */
	public void jumpToCreateAppActivity() {
		insertEventLog("v4_app_create_button_click");
		Intent starter = new Intent(this, CreateTableActivity.class);
		// mSpaceId may still be 0 here, since this path does not require a space.
		starter.putExtra("spaceId", mSpaceId);
		starter.putExtra("INTENT_KEY_MODE", Table.Mode.CREATE);
		startActivity(starter);
	}
	
	/**
	 * 跳到扫描二维码的界面
	 */
	public void toScanActivity() {
		insertEventLog("v4_app_qr_button_click", String.valueOf(mSpaceId));
		Intent intent = new Intent();
		intent.setClass(this, MarketScanActivity.class);
		intent.putExtra(INTENT_KEY_SPACE_ID, mSpaceId);
		// REQ_SCAN results fall into the RESULT_OK branch of onActivityResult.
		startActivityForResult(intent, REQ_SCAN);
	}
	/**
	 * Adapter实现接口，获取ItemId，跳到详情
	 */
	@Override
	public void onClickUseButton(int packageId) {
		Intent intent = new Intent(this, MarketPackageDetailActivity.class);
		intent.putExtra("KEY_PACKAGE_ID", packageId);
		// The space id is added only when one is known.
		if(mSpaceId != 0) {
			intent.putExtra("KEY_SPACE_ID", mSpaceId);
		}
		// Request code 0; an OK result from the detail screen finishes this screen too.
		startActivityForResult(intent, 0);
	}
}
