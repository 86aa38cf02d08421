/*
 * Renders a text field's first value into a row added to the item screen's layout, picking a
 * multi-line or single-line layout from the field's configuration type. Links in the text are made
 * clickable. A click on a link that points to a workspace table or item is rewritten by openUrl
 * into an app-scheme URL and opened through OpenURLManager. The listener returns false for any
 * other link, so the click is not consumed here. show() must run before update(), because update()
 * writes into the TextView that show() looks up.
 */
package com.bratelin.view.fieldview;

import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.tools.OpenURLManager;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.TextValue;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class SimpleTextFieldViewImpl extends AbstractFieldView{

	private TextView mTextView ;
	public SimpleTextFieldViewImpl(ItemActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
	}

	@Override
	public Type getType() {
		
		return Type.text;
	}

	public void show() {
		// Only the exact type "textarea" gets the multi-line layout; every other configuration
		// type gets the single-line one.
		if(((TextConfiguration)mField.getConfiguration()).getType().equals("textarea")){
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_text_show, null);
		}else{
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_single_text_show, null);
		}
		
		mMainLayout.addView(mMainView);
		
		mLeftTitle = (TextView)mMainView.findViewById(R.id.left_title);
		mTextView = (TextView) mMainView.findViewById(R.id.simple_text);
        // Link detection and the click listener are attached to the TextView that the field value
        // is written into below.
        BetterLinkMovementMethod method = BetterLinkMovementMethod.linkify(Linkify.ALL, mTextView);
        method.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
            	String openUrl = openUrl(url);
            	// Stays false when openUrl finds no in-app target, which leaves the click
            	// unconsumed.
            	boolean handler = false;
            	if(openUrl!=null){
					com.bratelin.tools.OpenURLManager.getInstance().openUrl(openUrl, mContext);
					handler = true;
				}
				
                return handler;
            }
        });
		
		mSeparatorLine = mMainView.findViewById(R.id.line);
		
		// With no values the TextView keeps whatever text the layout gives it.
		if(0 != mField.valuesCount()){
			mTextView.setText(((TextValue)mField.getValue(0)).getValue());
		}
		
		setLeftTitle();
		setLastLine();
		
	}
	private String openUrl(String url) {
		 if(url==null || url.isEmpty()) return null;
            String inUrl = null;
            Uri uri = Uri.parse(url);
            uri.getScheme();
            String host = uri.getAuthority();
            String path = uri.getPath();
            if(host!=null && host.equals("app.workspace.example") && path!=null && path.contains("tables"))
            {
                if(path.contains("items"))
                {
                    //item
                    String itemId = path.substring(path.lastIndexOf('/')+1);
                    if(itemId.matches("[0-9]+"))
                        inUrl = "bratelin://item/view?item_id=" + itemId;
                }
                else
                {
                    //table
                    String tableId = path.substring(path.lastIndexOf('/')+1);
                    if(tableId.matches("[0-9]+"))
                        inUrl = "bratelin://table/view?table_id=" + tableId;
                }
            }
           
        return inUrl;
    }
	@Override
	public void update(Field field) {
		// Unlike show(), this clears the text when the field has no values.
		super.update(field);
		if(0 != mField.valuesCount()){
			mTextView.setText(((TextValue)mField.getValue(0)).getValue());
		}else{
			mTextView.setText("");
		}
	}
	
	
}
