/*
 * Shows a non-input separator made of a title from the field name and a subtitle from the
 * description, and it always reports a null value. When there is no description, the subtitle is
 * hidden and an empty spacer view is shown in its place. update() redraws both texts from the new
 * field.
 */
package com.bratelin.view.fieldviewedit;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemEditActivity;
import com.jalsalio.sdk.domain.field.Field;

public class SeparatorLineFieldViewImpl extends AbstractFieldView {
	private TextView mTitle;
	private TextView mSubTitle;
	private View mEmpty;
	public SeparatorLineFieldViewImpl(ItemEditActivity context,
			LinearLayout layout, Field field, int tableId) {
		super(context, layout, field, tableId);
	}

	@Override
	public Type getType() {

		return Type.separator;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_separator_line_show, null);
		mMainLayout.addView(mMainView);
		mTitle = (TextView) mMainView.findViewById(R.id.separator_title);
		mSubTitle = (TextView) mMainView.findViewById(R.id.separator_sub_title);

		// Name and description are trimmed; a null name leaves the layout's default title text.
		if (mField.getName() != null)
			mTitle.setText(mField.getName().trim());

		if (mField.getDescription() != null)
			mSubTitle.setText(mField.getDescription().trim());
		else {
			mEmpty = mMainView.findViewById(R.id.empty);
			mSubTitle.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void update(Field field) {
		super.update(field);
		if (mField.getName() != null)
			mTitle.setText(mField.getName().trim());
		else
			mTitle.setText("");
		// update shows the subtitle again when a description is present and hides the mEmpty spacer.
		if (mField.getDescription() != null) {
			mSubTitle.setText(mField.getDescription().trim());
			mSubTitle.setVisibility(View.VISIBLE);
			mEmpty = mMainView.findViewById(R.id.empty);
			mEmpty.setVisibility(View.GONE);
		} else {
			// Without a description the subtitle is hidden, and the spacer keeps whatever
			// visibility it already had.
			mSubTitle.setVisibility(View.GONE);
		}

	}
}
