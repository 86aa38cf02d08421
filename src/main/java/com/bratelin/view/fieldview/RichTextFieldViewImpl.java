/*
 * Shows the first value of a rich text field as HTML in a RichFieldWebView with a default font
 * size of 15, and reloads that web view when the field changes.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.bratelin.view.RichFieldWebView;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.TextValue;

/**
 * 富文本
 * 
 */
public class RichTextFieldViewImpl extends AbstractFieldView {
    protected RichFieldWebView mRichText;

    public RichTextFieldViewImpl(ItemActivity context,
            LinearLayout mainLayout, Field field) {
        super(context, mainLayout, field);
    }


    @Override
    public Type getType() {
        return Type.text;
    }

    @Override
    public void show() {

        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_rich_text_show, null);
       
        mMainLayout.addView(mMainView);
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mRichText = (RichFieldWebView) mMainView.findViewById(R.id.rich_text);
        mRichText.setActivity(mContext);
        mRichText.getSettings().setDefaultFontSize(15);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        if (mField.valuesCount() != 0) {
            String mValue = ((TextValue) mField.getValue(0)).getValue();
            // The value is loaded as UTF-8 text/html with a null base URL and no history URL.
            mRichText.loadDataWithBaseURL(null, mValue, "text/html", "UTF-8",
                    null);
        }
        setLeftTitle();
        setLastLine();
        
    }



    @Override
    public void update(Field field) {
        super.update(field);
        if (mField.valuesCount() != 0) {
            String mValue = ((TextValue) mField.getValue(0)).getValue();
            mRichText.loadDataWithBaseURL(null, mValue, "text/html", "UTF-8",
                    null);
        } else {
            // An empty field loads an empty document, which clears the earlier content.
            mRichText.loadDataWithBaseURL(null, "", "text/html", "UTF-8",
                    null);
        }
    }

	/**
	 * Left empty, so taps on this field do nothing here.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
