/*
 * Binds editable category options to list rows, each with a name, a colour swatch, a checkbox, a
 * remove button and a drag handle. Selection is stored on the items through setSelected, and
 * checkbox clicks also add the item to or remove it from selectedCateValueList. The choice mode
 * decides whether one or many items may be selected. Name, colour and delete taps go to the
 * registered listeners, while edit mode and colorOpen only show or hide row parts. The mutators
 * change the backing list and then call notifyDataSetChanged so visible rows are rebound.
 */
package com.bratelin.creater.table.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.adapter.base.CommonAdapter;
import com.bratelin.adapter.base.ViewHolder;
import com.bratelin.config.Config;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.htmltextview.widget.HtmlCheckBox;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.List;

public class CategorySortListAdapter extends CommonAdapter<CategoryValue.Data> {
	OnCategoryListItemClickListener mOnCategoryListItemClickListener;
	private OnDeleteItemClickListener mOnDeleteItemClickListener;
	private boolean isEditMode = false;
	/**
	 * Starts as ListView.CHOICE_MODE_SINGLE; the checkbox handler treats any other value as
	 * multiple choice.
	 */
	private int currentChoiceMode = ListView.CHOICE_MODE_SINGLE;
	/**
	 * Position of the selected row in single-choice mode, or -1 when none is selected; only the
	 * checkbox handler writes it.
	 */
	private int lastClickPosition = -1;
	/**
	 * Items ticked through the checkbox, appended on select and removed on deselect, kept apart
	 * from the selected flags on the items.
	 */
	private List<CategoryValue.Data> selectedCateValueList = new ArrayList<>();
	private List<String> selectedItem;
	private boolean colorOpen;
	private String color;
	private String colorAlias;

	public CategorySortListAdapter(Context context) {
		super(context);
	}

	public void setCurrentChoiceMode(int choiceMode) {
		this.currentChoiceMode = choiceMode;
	}

	public void setSelectedItem(List<String> selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public void convertView(final ViewHolder helper, final CategoryValue.Data item, final int position) {

		TextView textView = (TextView) helper.getView(R.id.tv_alternative_option);
		textView.setText(item.getName());
		helper.getView(R.id.tv_alternative_option).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCategoryListItemClickListener != null) {
					mOnCategoryListItemClickListener.onCategoryNameClick(position, item);
				}
			}
		});
		helper.getView(R.id.click_remove).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		helper.getView(R.id.click_remove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteItemClickListener != null) {
					mOnDeleteItemClickListener.onDeleteItemClick(item);
				}
			}
		});

		helper.getView(R.id.drag_handle).setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		HtmlCheckBox checkbox = (HtmlCheckBox) helper.getView(R.id.html_checkbox);
		checkbox.setChecked(item.isSelected());
		checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In single-choice mode every item is cleared first, so wasSelected must be read
				// before the loop. Clicking an already selected row at position 2 leaves nothing
				// selected and lastClickPosition -1; clicking an unselected row at 4 leaves only
				// row 4 selected and lastClickPosition 4.
				if (currentChoiceMode == ListView.CHOICE_MODE_SINGLE) {
					boolean wasSelected = item.isSelected();
					for (CategoryValue.Data data : getData()) {
						data.setSelected(false);
					}
					if (wasSelected) {
						item.setSelected(false);
						lastClickPosition = -1;
					} else {
						item.setSelected(true);
						lastClickPosition = position;
					}
				} else {
					item.setSelected(!item.isSelected());
				}

				// Mirrors the item's final state into selectedCateValueList; removal matches by
				// the item's equals.
				if (item.isSelected()) {
					selectedCateValueList.add(item);
				} else {
					selectedCateValueList.remove(item);
				}

				// A full refresh is needed because single-choice mode may have unticked other
				// visible rows.
				notifyDataSetChanged();
			}
		});

		final View colorView = helper.getView(R.id.color_view);
		final GradientDrawable gd = (GradientDrawable) colorView.getBackground();
		// The swatch colour is derived from the item's own colour value, so setColor changes what
		// is drawn here after its refresh.
		gd.setColor(Config._getIconColor(item.getColor()));
		colorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCategoryListItemClickListener != null) {
					mOnCategoryListItemClickListener.onColorViewClick(position, item);
				}
			}
		});
		// The swatch is coloured and clickable even when hidden; colorOpen only decides whether it
		// is visible.
		colorView.setVisibility(colorOpen ? View.VISIBLE : View.GONE);
	}

	public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
		this.mOnDeleteItemClickListener = onDeleteItemClickListener;
	}

	public void remove(CategoryValue.Data app) {
		getData().remove(app);
		notifyDataSetChanged();
	}

	public void setCategoryName(int pos, String categoryName) {
		getItem(pos).setName(categoryName);
		notifyDataSetChanged();
	}

	public void setColorOpen(boolean colorOpen) {
		this.colorOpen = colorOpen;
		notifyDataSetChanged();
	}

	/**
	 * Same effect as setCurrentChoiceMode plus a debug log. Neither method refreshes rows, and
	 * items already selected stay selected when the mode switches.
	 */
	public void setChoiceMode(int currentChoiceMode) {
		LogUtil.d("Tata", "setChoiceMode: " + currentChoiceMode);
		this.currentChoiceMode = currentChoiceMode;
	}

	/**
	 * Only single-choice mode resets the selected flags; in multiple-choice mode this just rebinds
	 * rows. selectedCateValueList is left as it is.
	 */
	public void clearSelectedState() {
		if (currentChoiceMode == ListView.CHOICE_MODE_SINGLE) {
			if (getData() == null) {
				return;
			}
			for (CategoryValue.Data data : getData()) {
				data.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public void setColor(String color, int pos) {
		getItem(pos).setColor(color);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at index to and shifts the item there and all later ones down by one.
	 */
	public void insert(CategoryValue.Data item, int to) {
		getData().add(to, item);
		notifyDataSetChanged();
	}

	public void setOnCategoryListItemClickListener(OnCategoryListItemClickListener onCategoryListItemClickListener) {
		this.mOnCategoryListItemClickListener = onCategoryListItemClickListener;
	}

	public interface OnCategoryListItemClickListener {
		void onCategoryNameClick(int itemId, CategoryValue.Data category);

		void onColorViewClick(int itemId, CategoryValue.Data category);
	}

	public interface OnDeleteItemClickListener {
		void onDeleteItemClick(CategoryValue.Data app);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_item_create_table_category_sort;
	}

	public void setEditMode(boolean editMode) {
		this.isEditMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * True when every option name is null or empty, which includes an empty list; the first
	 * non-empty name returns false.
	 */
	public boolean isOptionEmpty() {
		List<CategoryValue.Data> data = getData();
		for (CategoryValue.Data d : data) {
			if (!TextUtils.isEmpty(d.getName())) {
				return false;
			}
		}
		return true;
	}

}
