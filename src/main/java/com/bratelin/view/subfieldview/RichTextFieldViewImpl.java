/*
 * Renders a text field configured as rich text, showing the first stored value as HTML in an
 * HtmlTextView under the field's title. It reports the same text type as the plain text view.
 * show() wires the row and its shared line views in the same way as the other field views.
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

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class RichTextFieldViewImpl extends AbstractFieldView {

	protected HtmlTextView mRichText;

	public RichTextFieldViewImpl(Activity context, LinearLayout mainLayout,
			Field field, String itemId) {
		super(context, mainLayout, field, itemId);
	}

	@Override
	public AbstractFieldView.Type getType() {
		return AbstractFieldView.Type.text;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.subfield_rich_text_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);

		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);

		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mRichText = (HtmlTextView) mMainView.findViewById(R.id.rich_text);
		// The HTML view gets its own click listener, so taps on the text reach the same handler as
		// taps on the row.
		mRichText.setOnClickListener(this);
		if (mField.valuesCount() != 0) {
			TextValue tv = (TextValue) mField.getValue(0);
			mRichText.setHtmlFromString(tv.getValue(),true);
		}
		setLeftTitle();
		setLine();

	}

}
