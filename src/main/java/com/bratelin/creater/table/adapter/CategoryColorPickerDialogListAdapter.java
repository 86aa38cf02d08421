/*
 * Fills each row of a category colour picker with one swatch: the row's background
 * GradientDrawable gets the colour that Config._getIconColor returns for the entry's alias.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.model2.CategoryColorConfig;

/**
 * 分类选项颜色适配器
 */
public class CategoryColorPickerDialogListAdapter extends CommonAdapter<CategoryColorConfig.CategoryColor> {
	public CategoryColorPickerDialogListAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void convertView(ViewHolder helper, CategoryColorConfig.CategoryColor category, int position) {
		final View colorView = helper.getView(R.id.view_category_color);
		// The cast requires the view_category_color background in the item layout to be a
		// GradientDrawable; any other drawable throws ClassCastException.
		final GradientDrawable gd = (GradientDrawable) colorView.getBackground();
		gd.setColor(Config._getIconColor(category.getAlias()));
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_category_color;
	}
}
