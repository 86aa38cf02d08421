/*
 * Shows a category field as a wrapping row of chip labels, one per selected value. Each chip is
 * coloured from its value's colour when the configuration is colourful, and with a default colour
 * otherwise. update() removes all chips and builds them again. Their click listener is this class,
 * whose onClick does nothing.
 */
package com.bratelin.view.fieldviewshow;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import org.apmem.tools.layouts.FlowLayout;

public class CategoryFieldViewImpl extends AbstractFieldView {

	// the category layout in the category field
	private FlowLayout mCategoryLayout;

	private boolean mIsColorFul;

	public CategoryFieldViewImpl(ItemActivityNewActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		// Read once from the configuration; update() does not read it again for a new field.
		mIsColorFul = ((CategoryField) field).getConfiguration().isColorful();
	}

	@Override
	public Type getType() {
		return Type.category;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_category_show, null);
		mMainLayout.addView(mMainView);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mCategoryLayout = (FlowLayout) mMainView.findViewById(R.id.category);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			addField();
		}

		setLeftTitle();
		setLastLine();

	}

	@SuppressWarnings("deprecation")
	private void addField() {
		int valueCount = mField.valuesCount();

		int marginSpace = (int) mContext.getResources().getDimension(
				R.dimen.item_category_space);
		for (int i = 0; i < valueCount; i++) {
			TextView categoryButton = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.field_category_button_show, null);
			CategoryValue valueOne = (CategoryValue) mField.getValue(i);
			categoryButton.setText(valueOne.getName());

			String buttonTag = "allCategory";
			categoryButton.setTag(buttonTag);
			categoryButton.setOnClickListener(this);

			// mutate() gives this chip its own background drawable, so setting its colour does not
			// recolour other chips inflated from the same drawable resource.
			GradientDrawable bgShape = (GradientDrawable) categoryButton
					.getBackground().mutate();
			if (mIsColorFul) {
				bgShape.setColor(Config._getIconColor(valueOne.getColor()));
			} else {
				bgShape.setColor(mContext.getResources().getColor(
						R.color.category_default_bg));
			}

			// Chip height is fixed to the avatar circle dimension, and the width wraps the text.
			FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT, mContext
							.getResources().getDimensionPixelSize(
									R.dimen.item_user_avatar_circle_show));

			// Top and right margins space chips both along a line and between wrapped lines.
			layoutParams.setMargins(0, marginSpace, marginSpace, 0);

			mCategoryLayout.addView(categoryButton, layoutParams);

		}

	}

	@Override
	public void update(Field field) {
		super.update(field);

		// Old chips are removed first so that repeated updates do not pile up.
		mCategoryLayout.removeAllViews();

		if (mField.valuesCount() != 0) {
			addField();
		}
	}

	@Override
	public void onClick(View v) {

	}

}
