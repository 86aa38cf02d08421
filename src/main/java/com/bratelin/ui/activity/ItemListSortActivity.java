/*
 * Shows a sort picker as a dialog-style screen and returns the chosen order to the caller.
 * onCreate reads the incoming Filter and type code, then initData loads the Table asynchronously;
 * only when that callback runs does setSearchFields build the groups and restore the current
 * selection. Each group is one sortable column with an ascending and a descending child. A child
 * click (or onItemClick) goes through finishWithOrder, which turns the group index back into a
 * field key, saves it in AppDataCache and returns the Filter under RESULT_ORDER_CODE.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.R;
import com.bratelin.adapter.CustomSortingAdapter;
import com.bratelin.base.BaseActivity;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.CacheDataLoaderCallback;
import com.bratelin.cache.helper.TableHelper;
import com.bratelin.model2.OrderField;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.AppDataCache;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 排序列表界面
 */
public class ItemListSortActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/** 排序条件 */
	public static final String INTENT_KEY_FILTER = "intentKeyFilter";
	/** appCache 入参*/
	public static final String INTENT_KEY_TABLE_TYPE_CODE = "intentTypeCode";
	/** 接受排序结果*/
	public static final int RESULT_ORDER_CODE = 0xC9;
	private Table mTable;
	/**
	 * Adapter groups: the system order fields first, then every non-location table field, each
	 * holding an ASC child then a DESC child.
	 */
	private List<OrderField> mDataNew = new LinkedList<OrderField>();
	/**
	 * Keys of the system order fields, appended together with their groups so that index i here is
	 * group i in mDataNew.
	 */
	private List<String> mSystemKey = new ArrayList<String>();
	private CustomSortingAdapter mAdapter;
	private int mTypeCode;
	private Filter mFilter;
	/**
	 * Group opened by the previous group click, or -1 before any, so onGroupClick can collapse it.
	 */
	private int lastClickPosition = -1;
	public static final int DEFAULT_SELECTED_ORDER_POSITION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorting_dialog);
		// Makes the status bar translucent so content draws under it, which is why the exit area
		// is later padded by the status bar height.
		setTranslucentStatus(true);
		//获取排序信息
		if (getIntent().getSerializableExtra(INTENT_KEY_FILTER) != null)
			mFilter = (Filter) getIntent().getSerializableExtra(INTENT_KEY_FILTER);
		mTypeCode = getIntent().getIntExtra(INTENT_KEY_TABLE_TYPE_CODE, 0);
		((TextView) findViewById(R.id.dialog_header_title)).setText(R.string.title_activity_order);
		// The adapter must exist before initData, because the load callback fills it and attaches
		// it.
		initExpandableListView();
		initData();

		initExitLayout();

	}

	private void initExitLayout() {

		findViewById(R.id.dialog_header).setOnClickListener(this);
		View exitView = findViewById(R.id.exit_layout);
		exitView.setPadding(getLeftPadding(), getStatusHeight(), 0, 0);
		exitView.setOnClickListener(this);
	}

	private ExpandableListView expandableListView;

	private void initExpandableListView() {

		expandableListView = (ExpandableListView) findViewById(R.id.listView);

		expandableListView.setBackgroundResource(R.drawable.dialog_background);

		expandableListView.setGroupIndicator(null);

		expandableListView.setOnGroupClickListener(onOrderGroupClickListener);

		expandableListView.setOnChildClickListener(onOrderGroupChildClickListener);

		mAdapter = new CustomSortingAdapter(this);

	}

	/**
	 * Selecting an order: marks the child, shows the mark, then returns the group's field with
	 * that child's direction.
	 */
	private ExpandableListView.OnChildClickListener onOrderGroupChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			insertEventLog("v4_order_select", String.valueOf(mTable.getSpaceId()), String.valueOf(mTable.getTableId()));

			mAdapter.setSelected(groupPosition, childPosition);

			// Collapsing and re-expanding the group rebuilds its child rows so the new selection
			// mark is drawn before finishing.
			parent.collapseGroup(groupPosition);

			parent.expandGroup(groupPosition);

			OrderField field = mAdapter.getChild(groupPosition, childPosition);

			// Child 0 is ASC and child 1 is DESC, because every group was built with the items in
			// that order.
			finishWithOrder(groupPosition, field.getOrderItemList().get(childPosition).getOrder().getKey());

			return true;
		}
	};

	@Override
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Left inset for the exit area, a fraction of the screen width; for example 1080 px wide gives
	 * 1080 / 4.5 = 240 px.
	 */
	private int getLeftPadding() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Long width = Long.valueOf(dm.widthPixels);
		return (int) (width / 4.5);
	}

	private int getStatusHeight() {

		int statusHeight = 0;
		// Looks up the platform status bar height resource and falls back to 0 when the resource
		// id is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusHeight;
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		int mAppId = getIntent().getIntExtra("intentAppIdKey", -1);
		Bratelin.tableHelper.getAppCache(mAppId, mTypeCode, new CacheDataLoaderCallback<Table>() {

			public void onLoadCacheFinished(Table object) {
				// Everything else on this screen depends on mTable, so a missing table fails
				// immediately with an exception.
				if (object == null)
					throw new NullPointerException("缺少App数据");
				mTable = object;
				setSearchFields();
			}
		});

	}
    //设置默认选项
	private void setSearchFields() {

		List<Object> systemOrderList = mTable.getAllowOrderSystemFields();

		LogUtil.d("tata", JsonParser.toJson(systemOrderList));

		if (null != systemOrderList) {
			for (Object object : systemOrderList) {
				LinkedTreeMap<String, Object> systemOrder = (LinkedTreeMap<String, Object>) object;
				if (null != systemOrder && systemOrder.size() > 0) {
					Set<Map.Entry<String, Object>> set = systemOrder.entrySet();
					for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it.hasNext();) {
						Map.Entry<String, Object> entry = it.next();
						// The map key becomes the value written back in the filter, and the map
						// value becomes the group's label.
						mSystemKey.add(entry.getKey().toString());
						mDataNew.add(new OrderField((String) entry.getValue()).addOrderItem(new OrderField.OrderItem(OrderField.Order.ASC, false)).addOrderItem(
								new OrderField.OrderItem(OrderField.Order.DESC, false)));
					}
				}
			}
		}

		List<Field> fields = mTable.getFields();
		for (Field field : fields) {
			// Location fields get no group; countSortableFields and getSortableField skip the same
			// type so indexes stay aligned.
			if (field.getType() != Field.Type.location) {
				mDataNew.add(new OrderField(field.getName(), field.is_attach_field()).addOrderItem(new OrderField.OrderItem(OrderField.Order.ASC, false))
						.addOrderItem(new OrderField.OrderItem(OrderField.Order.DESC, false)));
			}
		}

		mAdapter.setValues(mDataNew);

		expandableListView.setAdapter(mAdapter);

		if (null != mFilter && null != mFilter.getOrder_by()) {

			ArrayList<Filter.FilterSort> order = mFilter.getOrder_by();

			defaultExpandIndex = getSelectedIndex(order);

			// mCurrentOrder was set by getSelectedIndex, and its index picks the child that is
			// marked.
			mAdapter.setSelected(defaultExpandIndex, mCurrentOrder.getIndex());

		} else {

			// With no incoming order, group 1 with its first child is both marked and treated as
			// the default-expanded group.
			defaultExpandIndex = DEFAULT_SELECTED_ORDER_POSITION;

			mAdapter.setSelected(DEFAULT_SELECTED_ORDER_POSITION, 0);

		}

	}

	/**
	 * 设置排序选项
	 * 
	 * @param orderList
	 * @return 选中的分组位置
	 */
	private int getSelectedIndex(ArrayList<Filter.FilterSort> orderList) {
		
		int mIndex = -1;
		String sort = null;
		if (null == orderList || orderList.isEmpty())
			return mIndex;
		if (mTypeCode == 0 && HBUtils.isEmpty(mSystemKey)) {
			return mIndex;
		}

		if (null != mSystemKey) {
			for (int i = 0; i < mSystemKey.size(); i++) {
				for (int j = 0; j < orderList.size(); j++) {
					if (mSystemKey.get(i).equals(orderList.get(j).getField())) {
						mIndex = i;
						sort = orderList.get(j).getSort();
					}
				}
			}
		}

		if (mIndex == -1) {
			for (int i = 0; i < mTable.getFields().size(); i++) {
				for (int j = 0; j < orderList.size(); j++) {

					if (String.valueOf(mTable.getFields().get(i).getFieldId()).equals(orderList.get(j).getField())) {
						if (null != mSystemKey) {
							mIndex = mSystemKey.size() + countSortableFields(i);
							sort = orderList.get(j).getSort();
						} else {
							mIndex = countSortableFields(i);
							sort = orderList.get(j).getSort();
						}
					}
				}
			}
		}

		if (!TextUtils.isEmpty(sort)) {
			mCurrentOrder = OrderField.Order.getOrder(sort);
		}
		
		return mIndex;

	}

	/**
	 * Single-entry variant: returns -1 when there are no system keys, offsets table field matches
	 * by the system key count plus the raw field position, and updates mCurrentOrder from a
	 * non-empty sort.
	 */
	private int getSelectedIndex(Filter.FilterSort filterSort) {


		int mIndex = -1;

		if (HBUtils.isEmpty(mSystemKey)) {
			return mIndex;
		}


		for (int i = 0; i < mSystemKey.size(); i++) {
			if (mSystemKey.get(i).equals(filterSort.getField())) {
				mIndex = i;
			}
		}

		if (mIndex == -1) {
			for (int i = 0; i < mTable.getFields().size(); i++) {

				if (String.valueOf(mTable.getFields().get(i).getFieldId()).equals(filterSort.getField())) {
					mIndex = mSystemKey.size() + i;
				}
			}
		}

		if (!TextUtils.isEmpty(filterSort.getSort())) {
			mCurrentOrder = OrderField.Order.getOrder(filterSort.getSort());
		}

		return mIndex;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Treats the flat position as two rows per group: position 5 gives group 2 and remainder
		// 1, so "desc".
		int index = position >> 1;// 除2

		int sort = position % 2; // 求余

		// Starts from a new Filter, so nothing from the incoming filter except the new order is
		// returned.
		mFilter = new Filter();

		this.finishWithOrder(index, sort == 0 ? "asc" : "desc");

	}

	/**
	 * Group expanded as the initial selection, or -1 if none was set; onGroupClick collapses it
	 * when another group is clicked.
	 */
	private int defaultExpandIndex = -1;

	private void finishWithOrder(int index, String sort) {

		String mField;

		// Indexes below the system key count name a system key; the rest name the Nth sortable
		// table field, sent as its numeric field id.
		if (index < mSystemKey.size()) {
			mField = mSystemKey.get(index);
		} else {
			mField = String.valueOf(getSortableField(index - mSystemKey.size()).getFieldId());
		}

		if (mFilter == null) {
			mFilter = new Filter();
		}

		final Intent intent = new Intent();
		final ArrayList<Filter.FilterSort> orderList = new ArrayList<Filter.FilterSort>();
		Filter.FilterSort filterSort = new Filter.FilterSort();
		filterSort.setField(mField);
		filterSort.setSort(sort);
		orderList.add(filterSort);
		// The returned Filter carries exactly one sort entry, replacing any earlier order list.
		mFilter.setOrder_by(orderList);
		filterSort = new Filter.FilterSort();
		filterSort.setField(mField);
		filterSort.setSort(sort);
		// A separate entry with the same field and sort is saved as JSON under the table id, so
		// the choice is stored beyond this result.
		AppDataCache.setAppSort(mTable.getTableId(), JsonParser.toJson(filterSort));
		intent.putExtra(INTENT_KEY_FILTER, mFilter);
		// Callers must check for RESULT_ORDER_CODE rather than RESULT_OK.
		setResult(RESULT_ORDER_CODE, intent);
		finish();

	}

	@Override
	public void onClick(View view) {
		// The header also sends clicks here but matches no case, so tapping it consumes the touch
		// without closing the screen.
		switch (view.getId()) {
		case R.id.exit_layout:
			finish();
			break;
		}
	}

	@Override
	public void finish() {

		super.finish();

		// Every exit path, whether a selection, the exit area or an outside touch, leaves with the
		// same slide-out animation.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();

		return true;
	}

	/**
	 * Loads the table synchronously by app id and the current type code through a new TableHelper.
	 */
	private Table getAppData(int appId) {
		final TableHelper appHelper = new TableHelper();
		return appHelper.getAppByAppId(appId, mTypeCode);
	}

	/**
	 * Direction to mark when restoring a selection; ASC until an incoming sort string overrides
	 * it.
	 */
	private OrderField.Order mCurrentOrder = OrderField.Order.ASC;

	/**
	 * Counts the non-location fields before index end, turning a raw field position into a
	 * position among sortable fields.
	 */
	private int countSortableFields(int end) {
		int count = 0;
		for (int i = 0; i < end; i++) {
			if (mTable.getFields().get(i).getType() != Field.Type.location) {
				count++;
			}
		}
		return count;
	}

	private Field getSortableField(int position) {
		for (Field field : mTable.getFields()) {
			// The post-decrement only runs for non-location fields: with position 1 and fields
			// [text, location, number], text lowers it to 0 and location is skipped, so number is
			// returned; past the end the method returns null.
			if (field.getType() != Field.Type.location && position-- == 0) {
				return field;
			}
		}
		return null;
	}

	public void onResume() {
		super.onResume();
		// Reports this page's resume and pause to Umeng analytics for session tracking.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private ExpandableListView.OnGroupClickListener onOrderGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
				long id) {

			// Collapses the group that was expanded as the initial selection once a different
			// group is clicked.
			if (defaultExpandIndex != -1 && defaultExpandIndex != groupPosition) {

				parent.collapseGroup(defaultExpandIndex);

			}

			if (expandableListView.isGroupExpanded(groupPosition)) {

				parent.collapseGroup(groupPosition);

			} else {

				parent.expandGroup(groupPosition);

			}

			if (lastClickPosition != -1) {

				if (lastClickPosition != groupPosition) {
					parent.collapseGroup(lastClickPosition);
				}

			}

			lastClickPosition = groupPosition;
			
			// Returning true stops the list's own expand toggle, which would otherwise undo the
			// manual toggle above.
			return true;
		}
	};

}
