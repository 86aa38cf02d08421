/*
 * Shows a category field as a row of coloured chips in the item edit screen and opens a category
 * picker to change it. The constructor reads the colourful flag and the default setting's
 * relation. show inflates the layout, fills an empty field with its default categories and draws
 * one chip per value through addField. Every click listener here is this view, so taps on the row,
 * the arrow, the add button or a chip all reach onClick, which starts ItemCategoryActivity for a
 * result. update puts in a new field and redraws the chips, and getValue reports the selected ids.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.ui.activity.ItemCategoryActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryDefaultValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class CategoryFieldViewImpl extends AbstractFieldView {
	/**
	 * Set once in the constructor; when true each chip takes its value's colour, otherwise the
	 * shared default background.
	 */
	private boolean mIsColorFul;
	private RelativeLayout mCategoryLayout;
	/**
	 * Holds the chips; addField only appends to it, so anything that redraws must clear it first.
	 */
	private FlowLayout mCategory;

	public CategoryFieldViewImpl(ItemEditActivity context,
			LinearLayout mainLayout, Field field, int tableId) {
		super(context, mainLayout, field, tableId);
		mIsColorFul = ((CategoryField) field).getConfiguration().isColorful();
		CategoryDefaultValue defaultValue = ((CategoryField) field)
				.getDefaultSetting();
		// The relation goes to the base class only when a default setting exists.
		if (defaultValue != null) {
			setRelation(defaultValue.getRelation());
		}
	}

	@Override
	public Type getType() {
		return Type.category;
	}

	@Override
	public Object getValue() {
		// Returns null rather than an empty list when nothing is selected; otherwise it returns
		// the ids in value order.
		ArrayList<Long> list = null;
		if (mField.valuesCount() > 0) {
			list = new ArrayList<Long>();
			for (int i = 0; i < mField.valuesCount(); i++) {
				list.add(((CategoryValue) mField.getValue(i)).getId());
			}
		}
		return list;
	}

	@Override
	public void show() {

		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_category_edit, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mCategoryLayout = (RelativeLayout) mMainView
				.findViewById(R.id.catagory_layout);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mCategory = (FlowLayout) mMainView.findViewById(R.id.category);
		mMainView.findViewById(R.id.catagory_layout).setOnClickListener(this);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		CommonIconTextView moreTextView = (CommonIconTextView) mMainView
				.findViewById(R.id.arrow);
		moreTextView.setOnClickListener(this);
		// Defaults apply only to an empty field; they are added to mField itself, and mHasChanged
		// is set.
		if (mField.valuesCount() == 0) {
			CategoryDefaultValue defaultSetting = ((CategoryField) mField)
					.getDefaultSetting();
			if (defaultSetting != null && defaultSetting.getValue() != null
					&& !defaultSetting.getValue().isEmpty()) {
				mHasChanged = true;
				setDefaultCategory(defaultSetting.getValue());
			}
		}
		addField();
		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		} else {
			mExplain.setVisibility(View.GONE);
		}
		// A read-only field loses the arrow, but the row keeps its listener, so a tap still
		// reaches onClick and shows the no-permission toast.
		if (!isEditable()) {
			moreTextView.setVisibility(View.GONE);
		}
		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	/**
	 * The outer loop walks the configured options and the inner loop the default ids, so matches
	 * are added in option order. Ids are compared as strings, a default id with no matching option
	 * is ignored, and a repeated default id adds that option twice.
	 */
	private void setDefaultCategory(List<String> defaultValues) {
		List<CategoryValue.Data> options = ((CategoryField) mField).getConfiguration()
				.getOptions();
		for (int i = 0; i < options.size(); i++) {
			long id = options.get(i).getId();
			for (int j = 0; j < defaultValues.size(); j++) {
				if (defaultValues.get(j).equals(String.valueOf(id))) {
					CategoryValue value = new CategoryValue(options.get(i));
					value.setSelected(true);
					value.setStatus(options.get(i).getStatus());
					value.setName(options.get(i).getName());
					value.setColor(options.get(i).getColor());
					value.setId(options.get(i).getId());
					mField.addValue(value);
				}
			}
		}

	}

	private void addField() {
		int valueCount = mField.valuesCount();
		CategoryValue valueOne;
		TextView category;
		int marginSpace = (int) mContext.getResources().getDimension(
			R.dimen.item_category_space);
		//如果没有编辑权限并且内容为空，直接隐藏
		if(!isEditable()&&valueCount==0){
			// Reached only for a read-only field with no values, which hides the whole row.
			mCategoryLayout.setVisibility(View.GONE);
		}else{
			View view = mMainView.findViewById(R.id.add_catagory);
			// The add button shows only for an editable, empty field; in every other case the
			// values are drawn as chips.
			if (isEditable() && valueCount==0) {
				view.setOnClickListener(this);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
			GradientDrawable bgShape;
			for (int i = 0; i < valueCount; i++) {
				category = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.field_category_button_show, null);
				valueOne = (CategoryValue) mField.getValue(i);
				category.setText(valueOne.getName());
				String tag = "allCategory";
				category.setTag(tag);
				category.setOnClickListener(this);
				// mutate gives this chip its own drawable, so setting its colour does not recolour
				// other chips inflated from the same background.
				bgShape = (GradientDrawable) category.getBackground().mutate();
				if (mIsColorFul) {
					bgShape.setColor(Config._getIconColor(valueOne.getColor()));
				} else {
					bgShape.setColor(mContext.getResources().getColor(R.color.category_default_bg));
				}
				// Chip height comes from a dimension resource, and the spacing is applied as top
				// and right margins.
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT,
				        mContext.getResources().getDimensionPixelSize(R.dimen.item_user_avatar_circle_show));
				layoutParams.setMargins(0, marginSpace, marginSpace, 0);
				mCategory.addView(category, layoutParams);
			}
		}
	}

	@Override
	public void update(Field field) {
		super.update(field);
		mField = field;
		// The old chips are removed because addField only appends; without this the previous
		// selection would stay on screen beside the new one.
		mCategory.removeAllViews();
		mHasChanged = true;
		addField();
	}

	@Override
	public void onClick(View v) {
		// A read-only field only gets a toast. An editable one logs the event and opens the picker
		// with the field, its status and the editable flag, under request code
		// ITEM_FIELD_UPDATE_REQUEST.
		if (!isEditable()) {
			ToastUtil.showToast(mContext,
					mContext.getString(R.string.no_authority_update_field),
					Toast.LENGTH_SHORT);
		} else {
			EventLogAgent.insertEventLog("v4_item_edit_category_edit");
			Intent intent = new Intent(mContext, ItemCategoryActivity.class);
			intent.putExtra("gategory_field", mField);
			intent.putExtra("fieldStatus", mFieldStatus);
			intent.putExtra("editable", isEditable());
			intent.putExtra("allow_update", true);
			mContext.startActivityForResult(intent,
					ItemActivity.ITEM_FIELD_UPDATE_REQUEST);
		}
	}
}
