/*
 * Holds one table grid cell, which shows either plain text or a FlowLayout of category chips,
 * never both. setName and setCategoryLayout each switch the visibility of the two views before
 * filling the visible one; this matters because holders are reused across text and category cells.
 * The selected state is shown by changing the cell background.
 */
package com.bratelin.dashboard.adapter.tablelist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import org.apmem.tools.layouts.FlowLayout;

public class TableListHolder extends UltimateRecyclerviewViewHolder {
	/**
	 * Item layout that TableListAdapter uses for its normal cells.
	 */
	public static final int layout = R.layout.adapter_widget_table_list2;
	public static final int full_layout = R.layout.adapter_widget_full_table_list;
	TextView name;
	FlowLayout categoryLayout;
	

	public TableListHolder(View itemView) {
		super(itemView);
		name = (TextView) itemView.findViewById(R.id.name);
		categoryLayout= (FlowLayout) itemView.findViewById(R.id.category);

	}

	public void setName(String nameStr){
		name.setVisibility(View.VISIBLE);
		categoryLayout.setVisibility(View.GONE);
		name.setText(nameStr);
	}
	
	public void setCategoryLayout(Activity activity,Field tableField,Field valueField){
		name.setVisibility(View.GONE);
		categoryLayout.setVisibility(View.VISIBLE);
		addCategoryFieldViewByValue(activity, tableField, valueField);
	}
	
	/**
	 * Rebuilds the chips from scratch. tableField must be a CategoryField, whose colorful setting
	 * picks each chip's color, and categoryField supplies the values in order.
	 */
	private void addCategoryFieldViewByValue(Activity activity,Field tableField,Field categoryField) {
		categoryLayout.removeAllViews();
		boolean isColorFul = ((CategoryField) tableField).getConfiguration().isColorful();
		int count = categoryField.valuesCount();
		int iconSpaceSize = (int) activity.getResources().getDimension(R.dimen.item_category_space) / 2;
		int header = (int) activity.getResources().getDimension(R.dimen.widget_table_category_margin_top);
		for (int i = 0; i < count; i++) {
			TextView iconButton = (TextView) LayoutInflater.from(activity).inflate(R.layout.widget_category_view, null);
			CategoryValue categoryValue = (CategoryValue) categoryField.getValue(i);
			iconButton.setText(categoryValue.getName());

			// mutate gives this chip its own drawable state, so setting its color does not recolor
			// other chips inflated from the same background resource.
			GradientDrawable bgShape = (GradientDrawable) iconButton
					.getBackground().mutate();
			if(isColorFul){
				bgShape.setColor(Config._getIconColor(categoryValue.getColor()));
			}else{
				bgShape.setColor(activity.getResources().getColor(R.color.category_default_bg));
			}

			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			// Top and right margins of half the category space separate chips within a line and
			// between lines of the flow layout.
			layoutParams.setMargins(0, iconSpaceSize, iconSpaceSize, 0);
			categoryLayout.addView(iconButton, layoutParams);
		}

	}

	@Override
	public void onItemSelected() {
		// Light gray marks the selected cell; onItemClear resets it to transparent.
		itemView.setBackgroundColor(Color.LTGRAY);
	}

	@Override
	public void onItemClear() {
		itemView.setBackgroundColor(Color.TRANSPARENT);
	}
}
