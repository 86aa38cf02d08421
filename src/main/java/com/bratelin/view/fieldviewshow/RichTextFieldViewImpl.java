/*
 * Renders a field's first text value as HTML in an inflated row, with the title and bottom line
 * set by the shared base-class helpers. show() must run before update(), because update() writes
 * into the HtmlTextView that show() looks up.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.TextValue;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class RichTextFieldViewImpl extends AbstractFieldView{

	protected HtmlTextView mRichText;
    
    
    public RichTextFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);

	}

	@Override
	public Type getType() {
		return Type.text;
	}

	@Override
	public void show() {
		

        // Inflated without a parent, so the row is attached only by the addView call that follows,
        // using the layout's default parameters.
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_rich_text_show, null);
        mMainLayout.addView(mMainView);
        
        mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
        mRichText = (HtmlTextView) mMainView.findViewById(R.id.rich_text);
        mSeparatorLine = mMainView.findViewById(R.id.line);
        
        // Only value 0 is shown. A field with no values leaves the view as the layout defines it.
        if(mField.valuesCount() != 0){
        	mRichText.setHtmlFromString(((TextValue)mField.getValue(0)).getValue(), true);
        }
        
        setLeftTitle();

		setLastLine();

	}

	/**
	 * After the base class takes the new field, an empty field clears the HTML, so the previous
	 * value's content does not remain on screen.
	 */
	@Override
	public void update(Field field) {
		super.update(field);

		if(mField.valuesCount() != 0){
        	mRichText.setHtmlFromString(((TextValue)mField.getValue(0)).getValue(), true);
        }else{
        	mRichText.setHtmlFromString("", true);
        }
	}

	
	/**
	 * Taps on this field type are ignored.
	 */
	@Override
	public void onClick(View v) {
	}

}
