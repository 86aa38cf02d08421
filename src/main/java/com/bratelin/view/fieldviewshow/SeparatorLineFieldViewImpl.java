/*
 * Draws a section header row from a layout field's name and description, and refreshes those texts
 * when the field changes. The field is cast to LayoutField to read its description, so it must be
 * one. show() builds the views and update() reuses them, so show() has to be called first.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

public class SeparatorLineFieldViewImpl extends AbstractFieldView {

	private TextView mTitle;
	private TextView mSubTitle;
	/**
	 * Looked up only when show() finds no description. It stays null otherwise, which update()
	 * checks before touching it.
	 */
	private View mEmpty;

	public SeparatorLineFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);

	}

	@Override
	public Type getType() {
		return Type.separator;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_separator_line_show, null);
		mMainLayout.addView(mMainView);

		mTitle = (TextView) mMainView.findViewById(R.id.separator_title);
		mSubTitle = (TextView) mMainView.findViewById(R.id.separator_sub_title);

		// Name and description are trimmed, so surrounding whitespace in the data never shows.
		if (mField.getName() != null) {
			mTitle.setText(mField.getName().trim());
		}

		if (((LayoutField) mField).getDescription() != null) {
			mSubTitle.setText(((LayoutField) mField).getDescription().trim());
		}else{
			// With no description, the subtitle collapses and this spacer is shown in its place.
			mEmpty = mMainView.findViewById(R.id.empty);
			mSubTitle.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void update(Field field) {
		super.update(field);
		if (mField.getName() != null) {
			mTitle.setText(mField.getName().trim());
		}else{
			mTitle.setText("");
		}

		// A description that arrives later makes the subtitle visible again and hides the spacer,
		// if show() had revealed it.
		if (((LayoutField) mField).getDescription() != null) {
			mSubTitle.setText(((LayoutField) mField).getDescription().trim());
			mSubTitle.setVisibility(View.VISIBLE);
			if (mEmpty != null) {
				mEmpty.setVisibility(View.GONE);
			}
		}else{
			mSubTitle.setVisibility(View.GONE);
		}
	}

}
