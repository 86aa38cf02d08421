/*
 * Feeds a grid of table cells to a recycler view from one flat, row-major list of strings, with
 * the first row treated as the header. Grid positions run down each column, so bindNormal converts
 * a position to a row and column and then to the flat index, which also keys the category field
 * maps. Cells holding "category" are drawn as chips by TableListHolder; other cells show their
 * text. A click on any cell below the header reports the zero-based data row to the registered
 * RowOnClickListener.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.marshalchen.ultimaterecyclerview.UltimateGridLayoutAdapter;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class TableListAdapter extends UltimateGridLayoutAdapter<String, TableListHolder> {
	private List<String> mAllData = new ArrayList<String>();
	private Activity mActivity;
	private Map<Integer, Field> mTableField = new HashMap<>();
	private Map<Integer, Field> mTableValueField = new HashMap<>();
	/**
	 * mColumn is the number of columns per row; mCount is the number of rows including the header,
	 * and it must be positive because positions are divided by it.
	 */
	private int mColumn = 0;
	private int mCount = 0;
	private RowOnClickListener mRowOnClickListener;

	/**
	 * The list and maps are kept by reference, not copied, so updateData clearing mAllData also
	 * clears the list the caller passed in.
	 */
	public TableListAdapter(Activity activity ,List items ,Map<Integer, Field> tableField,Map<Integer, Field> tableValueField,int column,int row) {
		super(items);
		this.mActivity = activity;
		this.mAllData = items;
		this.mTableField = tableField;
		this.mTableValueField = tableValueField;
		this.mColumn = column;
		this.mCount = row;
	}
	
	/**
	 * Replaces the cell list and the counts but only adds to the field maps, so keys missing from
	 * the new maps keep their old fields. It does not notify the adapter of the change.
	 */
	public void updateData(List list, Map<Integer, Field> tableField,Map<Integer, Field> tableValueField,int column,int row){
		mAllData.clear();
		mAllData.addAll(list);
		mTableField.putAll(tableField);
		mTableValueField.putAll(tableValueField);
		mColumn = column;
		mCount = row;
	}
	
	public void setRowOnClickListener(RowOnClickListener rowOnClickListener){
		mRowOnClickListener = rowOnClickListener;
	}
	
	@Override
	protected int getNormalLayoutResId() {
		return TableListHolder.layout;
	}

	@Override
	protected TableListHolder newViewHolder(View view) {
		final TableListHolder vh = new TableListHolder(view);
		 vh.itemView.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	int position = vh.getAdapterPosition();
	            	// A negative adapter position means the holder currently has no position, and
	            	// such clicks are ignored.
	            	if(position < 0){
	            		return;
	            	}
	            	// Position modulo the row count gives the grid row; for example, with 4 rows,
	            	// position 9 is row 1 and is reported as data row 0. A listener must be set
	            	// before data rows are clicked.
	            	int row = position % mCount;
	            	// row 0 is the header row
	            	if(row != 0){
	            		mRowOnClickListener.onRowClick(row-1);
	            	}
	            }
	        });
		return vh;
	}

	@Override
	protected void withBindHolder(TableListHolder holder, String data, int position) {

	}

	@Override
	protected void bindNormal(TableListHolder holder, String data, int position) {
		// Example: with 3 columns and 4 rows, position 5 gives column 1, row 1 and flat index
		// 3*1+1=4, the second cell of the first data row.
		int column = position / mCount;
		int row = position % mCount;
		int index = mColumn * (row)  + column;
		String content =  mAllData.get(mColumn * (row)  + column);
		// Null and empty cells show an empty string, so a recycled holder never keeps an earlier
		// cell's text.
		if(content != null && !content.isEmpty()){
			if(content.equals("category")){//分类
				Field tableField = mTableField.get(index);
				Field tableValueField = mTableValueField.get(index);
				holder.setCategoryLayout(mActivity, tableField, tableValueField);
			}else{
				holder.setName(content);
			}
		}else{
			holder.setName("");
		}
	}

	@Override
	public long generateHeaderId(int position) {
		return 0;
	}
	
	private void addCategoryFieldViewByValue(FlowLayout categoryFlowLayout, Field tableField,Field categoryField) {
		categoryFlowLayout.removeAllViews();
		boolean isColorFul = ((CategoryField) tableField).getConfiguration().isColorful();
		int count = categoryField.valuesCount();
		int iconSpaceSize = (int) mActivity.getResources().getDimension(R.dimen.item_category_space) / 2;
		int header = (int) mActivity.getResources().getDimension(R.dimen.widget_table_category_margin_top);
		for (int i = 0; i < count; i++) {
			TextView iconButton = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.widget_category_view, null);
			CategoryValue categoryValue = (CategoryValue) categoryField.getValue(i);
			iconButton.setText(categoryValue.getName());

			GradientDrawable bgShape = (GradientDrawable) iconButton
					.getBackground().mutate();
			if(isColorFul){
				bgShape.setColor(Config._getIconColor(categoryValue.getColor()));
			}else{
				bgShape.setColor(mActivity.getResources().getColor(R.color.category_default_bg));
			}

			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, iconSpaceSize, iconSpaceSize, 0);
			categoryFlowLayout.addView(iconButton, layoutParams);
		}

	}
	
	/**
	 * Receives the zero-based data row of a clicked cell, with the header excluded.
	 */
	public interface RowOnClickListener{
		public void onRowClick(int row);
	}
	
}
