/*
 * Shows a field's first text value as plain text in an inflated row, with a left title and a
 * bottom line, and rewrites that text on update. update() relies on the TextView found in show(),
 * so show() must run first.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.TextValue;

public class SimpleTextFieldViewImpl extends AbstractFieldView {

	private TextView mTextView;

	public SimpleTextFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
	}


	@Override
	public Type getType() {
		return Type.text;
	}

	@Override
	public void show() {
	
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_text_show, null);

		mMainLayout.addView(mMainView);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mTextView = (TextView) mMainView.findViewById(R.id.simple_text);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		// Only the first value is used. With no values, the text keeps whatever the layout
		// defines.
		if (mField.valuesCount() != 0) {
			mTextView.setText(((TextValue) mField.getValue(0)).getValue());
		}

		setLeftTitle();
		

		setLastLine();

	}

	@Override
	public void update(Field field) {
		super.update(field);

		if(mField.valuesCount() != 0){
			mTextView.setText(((TextValue)mField.getValue(0)).getValue());
		}else{
			// Clearing on an empty field keeps the old value from lingering after an update.
			mTextView.setText("");
		}
	}

}
