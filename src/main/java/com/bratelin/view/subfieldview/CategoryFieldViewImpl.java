/*
 * Shows a category field as chips in a flow layout, one chip per value. The constructor reads
 * whether the configuration is colorful. show() inflates the row, wires up the inherited line
 * views, adds chips only when values exist, and then sets the title and lines.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import org.apmem.tools.layouts.FlowLayout;

public class CategoryFieldViewImpl extends AbstractFieldView {

	private FlowLayout mCategoryLayout;
	private boolean mIsColorFul;

	public CategoryFieldViewImpl(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		CategoryField categoryField = (CategoryField) field;
		// This flag is read once here and decides the background color of every chip this view
		// creates.
		mIsColorFul = categoryField.getConfiguration().isColorful();
	}

	@Override
	public Type getType() {
		return Type.category;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_category_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mCategoryLayout = (FlowLayout) mMainView.findViewById(R.id.category);
		if (mField.valuesCount() != 0) {
			addField();
		}
		setLeftTitle();
		setLine();
	}

	private void addField() {
		int valueCount = mField.valuesCount();
		int marginSpace = (int) mContext.getResources().getDimension(R.dimen.item_category_space);
		for (int i = 0; i < valueCount; i++) {
			TextView categoryButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.field_category_button_show, null);
			CategoryValue valueOne = (CategoryValue) mField.getValue(i);
			categoryButton.setText(valueOne.getName());
			// Every chip shares the tag "allCategory", and no chip is put into mViewField, unlike
			// attachment and image entries.
			String tag = "allCategory";
			categoryButton.setTag(tag);
			categoryButton.setOnClickListener(this);
			// mutate() gives this chip its own drawable state, so recoloring it does not recolor
			// other chips inflated from the same layout.
			GradientDrawable bgShape = (GradientDrawable) categoryButton.getBackground().mutate();
			if (mIsColorFul) {
				// In colorful mode the chip takes the value's own color, mapped through Config;
				// otherwise it uses one fixed default color.
				bgShape.setColor(Config._getSubItemIconColor(valueOne.getColor()));
			} else {
				bgShape.setColor(mContext.getResources().getColor(R.color.subitem_category_default_bg));
			}
			// The chip width wraps its text, and its height reuses the avatar circle dimension.
			// Top and right margins of marginSpace keep chips apart as they wrap onto new lines.
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, mContext.getResources().getDimensionPixelSize(R.dimen.item_user_avatar_circle_show));
			layoutParams.setMargins(0, marginSpace, marginSpace, 0);
			mCategoryLayout.addView(categoryButton, layoutParams);
		}
	}

}
