/*
 * Renders a plain text field as a titled row showing the first stored value as it is.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.TextValue;

public class SimpleTextFieldViewImpl extends AbstractFieldView {
	
	private TextView mTextView;

	public SimpleTextFieldViewImpl(Activity context, LinearLayout mainLayout, Field field,
			String itemId) {
		super(context, mainLayout, field, itemId);
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.text;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_simple_text_show, null);
		mMainView.setOnClickListener(this);
		// The row is appended to the parent layout, so rows appear in the order show() is called
		// on each view.
		mMainLayout.addView(mMainView);
		
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mTextView = (TextView) mMainView.findViewById(R.id.simple_text);
		// A field without values keeps the text view as inflated; only the first value is shown.
		if (mField.valuesCount() != 0) {
			TextValue tv = (TextValue) mField.getValue(0);
			mTextView.setText(tv.getValue());
		}
		// Title and line setup run after the content is bound, as in the other field views.
		setLeftTitle();
		setLine();

	}
	
}
