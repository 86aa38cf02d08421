/*
 * Shows table rows as lines of cells that scroll sideways together under a separate header view.
 * Each cell is as wide as the mColumnWidth entry for its column index. Rows can show a 1-based
 * index, and a cell holding the literal text "category" is drawn as colored tags. Its fields come
 * from two maps keyed by row and column. Every inflated row's scroll view goes into a weak map,
 * and the header's scroll listener moves each of them to the header's offset. When mTotal is at
 * least 9, the count gains one extra position, which gets the base class's "more" view or, at
 * position mTotal, a bottom "no more" view. updateData swaps in new rows, maps and total, then
 * refreshes.
 */
package com.bratelin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.core.adapter.MoreBaseAdapter;
import com.bratelin.dashboard.adapter.tablelist.CustomHScrollView;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apmem.tools.layouts.FlowLayout;

public  class SubTableItemListAdapter extends MoreBaseAdapter  {

	private LayoutInflater mInflater;
	/**
	 * Filled by copying the caller's list, so later changes to that list do not show until
	 * updateData is called.
	 */
	private List<List<String> > mList = new ArrayList<List<String>>();
	private Context mContext;
	private RelativeLayout mHead;
	/**
	 * Keyed "row,column", such as "3,4". Read only for cells whose text is "category".
	 */
	private Map<String, Field> mTableField = new HashMap<String, Field>();
	private Map<String, Field> mTableValueField = new HashMap<String, Field>();
	/**
	 * Indexed by column position, so it needs at least as many entries as the widest row has
	 * cells.
	 */
	private int[] mColumnWidth;
	private boolean mHasIndex;
	private int mTotal = 0;
	private Paint mTextPaint = new Paint();
	/**
	 * Used as a weak set, so row scroll views the list drops can be collected without ever being
	 * removed by hand.
	 */
	private Map<CustomHScrollView, Boolean> mRowScrollViews = new WeakHashMap<CustomHScrollView, Boolean>();
	 
 

	/**
	 * The head layout must contain a CustomHScrollView with id item_scrollView. Its listener is
	 * the only source of horizontal offsets for the rows.
	 */
	public SubTableItemListAdapter(Context context, List<List<String> > list,  Map<String, Field> tableField, Map<String, Field> tableValueField, RelativeLayout head, int[] columnWidht, int total, boolean hasIndex) {
		mContext = context;
		mList.addAll(list);
		mHead = head;
		mTableField.putAll(tableField);
		mTableValueField.putAll(tableValueField);
		mInflater = LayoutInflater.from(context);
		mColumnWidth= columnWidht;
		mHasIndex= hasIndex;
		mTotal = total;
		mTextPaint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.cardview_content));
		CustomHScrollView headScrollView = (CustomHScrollView) mHead.findViewById(R.id.item_scrollView);
		headScrollView.AddOnScrollChangedListener(new CustomHScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Loops over a copy of the keys, so the weak map can change while rows scroll
				// without disturbing the loop.
				for (CustomHScrollView rowScrollView : new ArrayList<CustomHScrollView>(mRowScrollViews.keySet())) {
					// Gives each registered row the header's left and top offsets, keeping the
					// columns lined up under the header.
					rowScrollView.smoothScrollTo(l, t);
				}
			}
		});
	}
	
	/**
	 * Clears before refilling, so keys or rows from the old data never survive into the new set.
	 */
	public void updateData(List list, Map<String, Field> tableField, Map<String, Field> tableValueField, int total){
		mList.clear();
		mTableField.clear();
		mTableValueField.clear();
		mList.addAll(list);
		mTableField.putAll(tableField);
		mTableValueField.putAll(tableValueField);
		mTotal = total;
		this.notifyDataSetChanged();
	}

	@Override
	public int getListCount() {
		return mList.size();
	}

	@Override
	public int getCount() {
		// For example, 12 rows with a total of 12 give 13 positions. The extra position is for the
		// trailing view.
		if(mTotal>=9){
			return getListCount() + 1;
		}else{
			return super.getCount();
		}
	}

	@Override
	public List<String> getItem(int position) {
		// The "more" position has no row data, so callers get null there.
		if (isMorePosition(position)) {
			return null;
		} else {
			return mList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class MyViewHolder {
		CustomHScrollView scrollView;
		TextView indexView;
		LinearLayout itemLayout;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isMorePosition(position)) {
			return getMoreView(position, convertView, parent);
		} else if(mTotal>=9&&position==mTotal){
			return getBottomView(position, convertView, parent);
		} else {
			MyViewHolder viewHolder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.fragment_table_list_item, parent, false);
				viewHolder = new MyViewHolder();
				CustomHScrollView mScrollView = (CustomHScrollView) convertView.findViewById(R.id.item_scrollView);
				viewHolder.scrollView = mScrollView;
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				viewHolder.indexView = (TextView) convertView.findViewById(R.id.item_index);
				// Every freshly inflated row is registered with the single header scroll listener.
				// Scrolling the header then moves each registered row to the same offset.
				mRowScrollViews.put(mScrollView, Boolean.TRUE);
				convertView.setTag(viewHolder);
			}else if(convertView.getTag() instanceof MyViewHolder){
				viewHolder = (MyViewHolder) convertView.getTag();
			}else{
				convertView = mInflater.inflate(R.layout.fragment_table_list_item, parent, false);
				viewHolder = new MyViewHolder();
				CustomHScrollView mScrollView = (CustomHScrollView) convertView.findViewById(R.id.item_scrollView);
				viewHolder.scrollView = mScrollView;
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.item_layout);
				viewHolder.indexView = (TextView) convertView
						.findViewById(R.id.item_index);
				// Registered in the same way as the first branch, so rows made here also follow
				// the header.
				mRowScrollViews.put(mScrollView, Boolean.TRUE);
				convertView.setTag(viewHolder);
			}
			if(mHasIndex){
				viewHolder.indexView.setVisibility(View.VISIBLE);
				// Shows a 1-based number, so position 0 reads "1".
				viewHolder.indexView.setText(String.valueOf(position + 1));
			}else{
				viewHolder.indexView.setVisibility(View.GONE);
			}
			// All cells are rebuilt on every bind, because a recycled row may hold another row's
			// cells.
			addRowLayout(viewHolder.itemLayout, position);
			
			return convertView;
		}
	}

	/**
	 * 根据行数据添加单元格视图
	 * @param rowLayout
	 */
	private void addRowLayout(LinearLayout rowLayout, int row) {
		// Clears the previous cells so a recycled row does not pile them up.
		rowLayout.removeAllViews();
		List<String> rowData = mList.get(row);
		// Each cell gets this left margin on top of its column width.
		int leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.table_item_content_margin);
		for(int i=0; i<rowData.size(); i++){
			String data = rowData.get(i);
			// A cell whose text is "category" is drawn as tags. Its fields are looked up by the
			// row number, a comma and the column number, so row 3 and column 4 give key "3,4".
			// Callers must fill the maps with the same scheme.
			if(data!= null&&data.equals("category")){
				RelativeLayout item = (RelativeLayout)mInflater.inflate(R.layout.fragment_table_list_item_type2, null);
				FlowLayout category = (FlowLayout) item.findViewById(R.id.category);				
				String key = String.valueOf(row)+","+String.valueOf(i);
				Field tablField = mTableField.get(key);
				Field valueField = mTableValueField.get(key);
				addCategoryFieldViewByValue(category,tablField ,  valueField );
				// A category cell uses the same width and margin as a text cell, so both kinds
				// line up with the header columns.
				LinearLayout.LayoutParams itemLayoutParam = new LinearLayout.LayoutParams(mColumnWidth[i], LinearLayout.LayoutParams.WRAP_CONTENT); 
				itemLayoutParam.gravity= Gravity.LEFT | Gravity.CENTER_VERTICAL;
				itemLayoutParam.setMargins(leftMargin, 0, 0, 0);
				rowLayout.addView(item, itemLayoutParam);
			}else{
				RelativeLayout item = (RelativeLayout)mInflater.inflate(R.layout.fragment_table_list_item_type1, null);
				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(rowData.get(i));
				LinearLayout.LayoutParams itemLayoutParam = new LinearLayout.LayoutParams(mColumnWidth[i], LinearLayout.LayoutParams.WRAP_CONTENT); 
				itemLayoutParam.gravity= Gravity.LEFT | Gravity.CENTER_VERTICAL;
				itemLayoutParam.setMargins(leftMargin, 0, 0, 0);
				rowLayout.addView(item, itemLayoutParam);				
			}
		}
	}
	/**
	 * 添加分类字段的值视图
	 * @param categoryField
	 */
	private void addCategoryFieldViewByValue(FlowLayout categoryLayout,  Field tableField, Field categoryField){
		categoryLayout.removeAllViews();				
		// The table field must be a CategoryField. Its colorful flag picks either each value's own
		// color or one default background for all tags.
		boolean isColorFul = ((CategoryField)tableField).getConfiguration().isColorful();			
		int valueCount = categoryField.valuesCount();	
		// Half the configured space is used as the top and right margin of each tag.
		int marginSpace = (int)mContext.getResources().getDimension(R.dimen.item_category_space)/2;
		for (int count = 0; count < valueCount; count++) {
			TextView categoryButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.widget_category_view, null);
			// Each value of the field is taken as a CategoryValue. Its name is the tag's text.
			CategoryValue valueOne =((CategoryValue)categoryField.getValue(count));
			categoryButton.setText(valueOne.getName());
			// mutate() gives this tag its own drawable state, so recoloring it does not recolor
			// other tags inflated from the same layout.
			GradientDrawable bgShape = (GradientDrawable) categoryButton.getBackground().mutate();
			if (isColorFul) {
				bgShape.setColor(Config._getIconColor(valueOne.getColor()));
			} else {
				bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
			}
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, marginSpace, marginSpace, 0);
			categoryLayout.addView(categoryButton, lp);
		}
	}
	/**
	 * Reuses a recycled view only if its tag is a footer holder. A row or any other view is
	 * replaced by a newly inflated "no more" layout.
	 */
	public View getBottomView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			BottomViewHolder viewHolder = new BottomViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_load_nomore, null);
			convertView.setTag(viewHolder);
		}else if(convertView.getTag() instanceof BottomViewHolder){
			BottomViewHolder viewHolder = (BottomViewHolder) convertView.getTag();
		}else{
			BottomViewHolder viewHolder = new BottomViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_load_nomore, null);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}
	class BottomViewHolder{
		FrameLayout frameLayout;
	}

}
