/*
 * Builds the edit row for a text field. The constructor reads the field's default value and
 * keyword range. show() inflates either a multi-line or a single-line layout and fills it from the
 * field's first value or the default. It then wires focus handling that checks the keywords when
 * the user leaves the box. A barcode sub-type adds a scan icon that opens the scan screen for a
 * result, and sweep-only config blocks typing. show() must run before getValue() or update(),
 * because mContent is only assigned there.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.HBScanActivity;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.range.TextRange;
import com.jalsalio.sdk.domain.field.value.TextValue;

public class SimpleTextFieldViewImpl extends AbstractFieldView {

	private EditText mContent;
	private TextValue mDefaultSetting = null;
	private String mDefaultValue;
	private TextRange mRange = null;
	private CommonIconTextView mScan;

	public SimpleTextFieldViewImpl(ItemEditActivity context, LinearLayout mainLayout, Field field, int tableId) {
		super(context, mainLayout, field, tableId);
		// mDefaultValue is set only when the default's value is non-empty, so an empty default
		// never prefills the box in show(). The relation is still applied either way.
		mDefaultSetting = ((TextField) field).getDefaultSetting();
		if (mDefaultSetting != null) {
			mHasDefaultSetting = true;
			if (!TextUtils.isEmpty(mDefaultSetting.getValue()))
				mDefaultValue = mDefaultSetting.getValue();
			setRelation(mDefaultSetting.getRelation());
		}

        // 范围
        mRange = ((TextField) mField).getRange();
        // A range counts only with at least one keyword; getRangeTitle() relies on this, because
        // it deletes the trailing comma of a non-empty list.
        if (mRange != null && mRange.getKeywords() != null && mRange.getKeywords().length > 0) {
            mHasRange = true;
        }
		HBDebug.v("tomas","this is up:"+this.getFieldId());
	}

	@Override
	public Object getValue() {
		HBDebug.v("getValue", "value:" + mContent.getText().toString());
		// Returns the raw, untrimmed text, which may be an empty string.
		return mContent.getText().toString();
	}

	@Override
	public Type getType() {
		return Type.text;
	}

	public void show() {
		boolean isSWeepOnly = false;
		HBDebug.v("tomas","textFiled config:"+JsonParser.toJson(mField.getConfiguration()));
		// Only the "textarea" type gets the multi-line layout; every other type uses the
		// single-line layout, which is the only one that can show the scan icon.
		if(((TextConfiguration)mField.getConfiguration()).getType().equals("textarea")){
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_text_edit_new, null);
			mContent = (EditText) mMainView.findViewById(R.id.simple_text);		
		}else{
			mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_simple_single_text_edit_new, null);
			mContent = (EditText) mMainView.findViewById(R.id.simple_text);
			// sub_type is null-checked before equals so fields without a sub-type skip the barcode
			// setup.
			if(((TextField) mField).getConfiguration().getSub_type()!=null&& ((TextField) mField).getConfiguration().getSub_type().equals("barcode")){//扫码
				HBDebug.v("tomas","getConfiguration:"+JsonParser.toJson(mField.getConfiguration())); 
				mScan = (CommonIconTextView)mMainView.findViewById(R.id.tv_scan);
				mScan.setVisibility(View.VISIBLE);
				mScan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The scan screen opens only when editable; it receives this field and a
						// request type so it knows the scan is for field editing.
						if(isEditable()) {
							Intent intent = new Intent();
							intent.putExtra("EXTRA_TEXTFIELD", getField());
							intent.putExtra("EXTRA_KEY_REQ_TYPE", HBScanActivity.REQ_TYPE_FIELD_EDIT);
							intent.setClass(mContext, HBScanActivity.class);
							mContext.startActivityForResult(intent, ItemEditActivity.ITEM_FIELD_UPDATE_REQUEST);
						}

					}
				});
				if(((TextField) mField).getConfiguration().isSweepOnly()==true){
					isSWeepOnly = true;
				}
			}
		}	
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mSeparatorLine = mMainView.findViewById(R.id.line);		
		// An existing value wins over the default; the default is applied only to an empty field
		// and sets mHasChanged so the prefilled text counts as a change.
		if (mField.valuesCount() != 0) {
			mContent.setText(((TextValue) mField.getValue(0)).getValue());
		} else if(mDefaultValue!=null){				
				mHasChanged = true;
				mContent.setText(mDefaultSetting.getValue());
		}
		if (!TextUtils.isEmpty(mField.getDescription())) {
			mExplain.setText(mField.getDescription());
		} else {
			mExplain.setVisibility(View.GONE);
		}
		setLeftTitle();
		setLastLine();
		setFieldAlert();
		// Gaining focus marks the field changed; losing focus with blank text restores the
		// description as a hint, otherwise the trimmed text is checked against the keywords.
		if(isEditable()&& !isSWeepOnly) {
			mContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						EventLogAgent.insertEventLog("v4_item_edit_text_edit");
						mHasChanged = true;
					} else {
						String content = mContent.getText().toString().trim();
						if (TextUtils.isEmpty(content)) {
							if (!TextUtils.isEmpty(mField.getDescription())) {
								mContent.setHint(mField.getDescription());
							}
						} else {
							checkRange(content);
						}
					}
				}
			});
		} else {
			// Read-only or sweep-only fields with no text hide the box entirely.
			if(mContent.getText().toString().length() == 0)
				mContent.setVisibility(View.GONE);
		}
		if(isSWeepOnly || !isEditable()) {
			// Disabling keeps sweep-only values coming only from the scan path.
			mContent.setEnabled(false);
		}
	}

	public void update(Field field) {
		super.update(field);
		mHasChanged = true;
		// The box may have been hidden by show() when empty, so it is made visible again before
		// new text is set; an empty field sets the text to "".
		mContent.setVisibility(View.VISIBLE);
		HBDebug.v("tomas","update:"+this.getFieldId());
		if (mField.valuesCount() != 0) {
			String value = ((TextValue) mField.getValue(0)).getValue();
			HBDebug.v("tomas","update:"+this.getFieldId()+" value:"+value);
			mContent.setText(value);			
		} else {
			mContent.setText("");
		}
	}

    /**
     * 限制关键字的提示文字，无限制时为 null
     */
    @Override
    public String getRangeTitle() {
        // Example: keywords {"a","b"} build "a,b," and, after the last comma is removed, become
        // "a,b" inside the quoted prompt; with no range the result stays null.
        String rangeStr = null;
        if (mHasRange) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mRange.getKeywords().length; i ++) {
                buffer.append(mRange.getKeywords()[i]).append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            rangeStr = "(内容需包含\"" + buffer.toString() + "\")";
        }
        return rangeStr;
    }

    public boolean checkRange(String content) {
        boolean isRangeValid = true;
        // Null or empty content, or no range, passes. The loop stops at the first missing keyword
        // and toasts only that one: keywords {"x","y"} with content "x1" report "y" and return
        // false.
        if (content != null && !content.isEmpty() && mHasRange) {
            for (int i = 0; i < mRange.getKeywords().length; i ++) {
                if (!content.contains(mRange.getKeywords()[i])) {
                    isRangeValid = false;
                    ToastUtil.showToast(mContext, getTitle() + "内容需包含\"" + mRange.getKeywords()[i] + "\"", Toast.LENGTH_SHORT);
                    break;
                }
            }
        }
        return isRangeValid;
    }

}
