/*
 * Holds a category field's options and defaults, and draws its selected values as coloured chips
 * in a list row. setView fills the holder's chip TextViews in order, spending a width budget
 * derived from the screen width and getLayoutSize. It stops at the first chip after the first
 * whose minimum width no longer fits. It then shows the total-count label if values were left out
 * and hides every chip slot past the shown count. CategorySettings and the Type enum carry the
 * display and single or multi selection options.
 */
package com.jalsalio.sdk.domain.field.configuration;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.tools.HBUtils;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public final class CategoryConfiguration extends AbstractConfiguration {

	private static final String TAG = CategoryConfiguration.class.getSimpleName() + " --- ";

	private int max_id;

	private String type;

	private boolean colorful;

	private String displayMode;

	private List<CategoryValue.Data> options = null;

	private List<Long> defaultValue = null;

	private final CategorySettings settings = null;

	/**
	 * Each mode's public name field holds its string form, "single" or "multi", apart from the
	 * enum's own name() method.
	 */
	public enum Type {
		SINGLE("single"), MULTIPLE("multi");

		public String name = null;

		private Type(String name) {
			this.name = name;
		}
	}

	public int getMax_id() {
		return max_id;
	}

	public void setMax_id(int max_id) {
		this.max_id = max_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isColorful() {
		return colorful;
	}

	public void setColorful(boolean colorful) {
		this.colorful = colorful;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public List<CategoryValue.Data> getOptions() {
		return options;
	}

	public void setOptions(List<CategoryValue.Data> options) {
		this.options = options;
	}

	public List<Long> getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(List<Long> defaultValue) {
		this.defaultValue = defaultValue;
	}

	public CategorySettings getSettings() {

		return settings;
	}

	@SuppressWarnings("serial")
	public static final class CategorySettings implements Serializable {

		private final String display = null;

		private final Boolean multiple = null;

		private final List<CategoryValue.Data> options = null;

		public String getDisplay() {

			return display;
		}

		public List<CategoryValue.Data> getOptions() {

			// Returns a new list on each call, so callers can change it freely; a null options
			// list makes the ArrayList constructor throw NullPointerException.
			return new ArrayList<CategoryValue.Data>(options);
		}

		public boolean isMultiSelect() {

			return multiple != null ? multiple.booleanValue() : false;
		}
	}

	@Override
	public void setView(AbstractConfiguration configuration, List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {

		// With no values, the default container replaces the chip container.
		if (valueList == null || valueList.size() == 0) {// 显示默认布局
			itemViewHolder.mCategoryContainer.setVisibility(View.GONE);

			itemViewHolder.mDefaultContainer.setVisibility(View.VISIBLE);
			return;
		}

		// Reset to wrap_content because an earlier call on the same holder may have fixed the
		// width when a single chip overflowed.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemViewHolder.mCategoryItemContainer.setLayoutParams(lp);

		itemViewHolder.mCategoryContainer.setVisibility(View.VISIBLE);
		itemViewHolder.mDefaultContainer.setVisibility(View.GONE);

		// Per-column budget: screen width minus a 40 dp margin and 16 dp per gap between columns,
		// split across the columns, less 28 dp for the count label. With 2 columns on a 1080 px
		// screen at 3 px per dp: (1080 - 168) / 2 - 84 = 372 px.
		int maxDefaultCategoryWidth = Config.DeviceInfo.screenWidth - HBUtils.dipToPx(40 + (getLayoutSize() - 1) * 16);// 40是最大的左边距，每16代表一个间距宽度
		maxDefaultCategoryWidth = maxDefaultCategoryWidth / getLayoutSize() - HBUtils.dipToPx(28.0F);/* 28=计数TextView的宽度+一个空格的宽度 */
		int categoryWidth = maxDefaultCategoryWidth;

		int categoryIndex;
		CategoryValue category;
		int singleCategryLength = 0;

		int lengthCount = 0;// 显示的条目数

		int usedWidth = 0;

		int tvWidth = 0;
		int minWidth = 0;
		int MAX_CATEGORY_NAME_WIDTH = HBUtils.dipToPx(124.0F);
		int PER_CHAR_LENGTH = HBUtils.dipToPx(4.0F);

		GradientDrawable bg = null;
		TextView tv = null;

		// Stops at whichever runs out first, chip views or values; values past the chip count are
		// reflected only in the count label.
		for (categoryIndex = 0; categoryIndex < itemViewHolder.mTvCategoryList.size() && categoryIndex < valueList.size(); categoryIndex++) {

			category = (CategoryValue) valueList.get(categoryIndex);

			tv = itemViewHolder.mTvCategoryList.get(categoryIndex);

			tv.setText(category.getName());// 设置内容

			// Measuring with UNSPECIFIED gives the text's natural width; 4 dp is added as padding.
			tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			tvWidth = tv.getMeasuredWidth() + PER_CHAR_LENGTH;// 计算Tv的宽度

			// 判断是否还放得下时所需的最小宽度
			minWidth = 0;
			// Names longer than 3 characters need only MAX_CATEGORY_NAME_WIDTH of room, which is
			// dipToPx(124). Shorter names need their full width, and an
			// empty name needs none.
			if (!TextUtils.isEmpty(category.getName())) {
				if (category.getName().length() > 3) {
					minWidth = MAX_CATEGORY_NAME_WIDTH;
				} else {
					minWidth = tvWidth;
				}
			}

			// Example with 372 px free: a three-letter name measuring 100 px leaves 272 and fits.
			// A five-letter name needs 124 dp, which is 372 px at 3 px per dp, leaving 0, so the
			// loop stops unless it is the first chip, which always gets placed.
			singleCategryLength = categoryWidth - minWidth;
			if (singleCategryLength <= 0 && categoryIndex != 0) {// 第一个宽度超出最大范围也显示
				break;
			}

			lengthCount++;
			// Subtracts the measured width, not the minimum, so categoryWidth can go negative
			// after a long name.
			categoryWidth -= tvWidth;// 记录未被占用的宽度
			usedWidth += tvWidth;// 记录已经用了的宽度

			// 显示category的背景颜色
			bg = (GradientDrawable) tv.getBackground().mutate();
			// mutate() gives this view its own drawable state, so the colour change does not
			// spread to other views sharing the same background.
			bg.setColor(isColorful() ? Config._getIconColor(category.getColor()) : itemViewHolder.getContext().getResources().getColor(R.color.category_default_bg));
			itemViewHolder.mTvCategoryCount.setText(String.valueOf(valueList.size()));
			tv.setVisibility(View.VISIBLE);

		}

		// 处理隐藏的处理
		if (lengthCount < valueList.size()) {// 最后一行将计数TExtView显示出来

			// On overflow, a lone chip has its container capped at the budget width; with two or
			// more chips, the last placed chip is dropped to leave room for the count label.
			if (usedWidth > maxDefaultCategoryWidth) {// categoryWidth这时为负数

				if (lengthCount == 1) {
					LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(maxDefaultCategoryWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemViewHolder.mCategoryItemContainer.setLayoutParams(lpp);
				} else {// 如果有两个或两个以上，减去最后一个显示
					lengthCount--;
				}

			}

			itemViewHolder.mTvCategoryCount.setVisibility(View.VISIBLE);
		} else {
			itemViewHolder.mTvCategoryCount.setVisibility(View.GONE);
		}

		// Hides the leftover slots, including a chip dropped above and any chip shown by an
		// earlier call on this holder.
		for (int i = lengthCount; i < itemViewHolder.mTvCategoryList.size(); i++) {
			itemViewHolder.mTvCategoryList.get(i).setVisibility(View.GONE);
		}

	}
}
