/*
 * Shows a text field as rendered HTML and hands editing off to a separate rich-text activity
 * started for a result. The constructor reads an optional non-empty default value and optional
 * keyword range; show() prefers the stored value, then the default, then empty text. update()
 * re-renders after the edited field comes back.
 */
package com.bratelin.view.fieldviewedit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.ItemEditActivity;
import com.bratelin.ui.activity.ItemRichTextNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.range.TextRange;
import com.jalsalio.sdk.domain.field.value.TextValue;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class RichTextFieldViewImpl extends AbstractFieldView {
	protected HtmlTextView mRichText;
	private String mDefaultValue;
	private TextRange mRange = null;
	public RichTextFieldViewImpl(ItemEditActivity context, LinearLayout layout,
			Field field, int tableId) {
		super(context, layout, field, tableId);
		// A default counts only when its text is non-empty, and only then is its relation applied.
		TextValue value = ((TextField)field).getDefaultSetting();
		if (value != null && !TextUtils.isEmpty(value.getValue())) {
			mHasDefaultSetting = true;				
			if (!TextUtils.isEmpty(value.getValue())) {
				mDefaultValue = value.getValue();
			}
			setRelation(value.getRelation());
		}
		mRange = ((TextField)mField).getRange();
		if (mRange != null && mRange.getKeywords()!= null && mRange.getKeywords().length > 0) {
			mHasRange = true;
		}
	}
	@Override
	public String getRangeTitle() {
		// Joins the keywords with commas and drops the trailing comma, so keywords "a" and "b"
		// give "a,b" and the title (内容需包含"a,b"). It returns null when there is no keyword range.
		String rangeTitle = null;
		if (mHasRange) {
			StringBuffer title = new StringBuffer();
			for (int i = 0;i < mRange.getKeywords().length; i++) {
				title.append(mRange.getKeywords()[i]).append(",");
			}
			title.deleteCharAt(title.length() - 1);
			rangeTitle = "(内容需包含\"" + title.toString() + "\")";
		}	
		return rangeTitle;
	}
	@Override
	public Object getValue() {
		Object v = null;
		if (mField.valuesCount() > 0 && mField.getValue(0) != null) {
			v = ((TextValue)mField.getValue(0)).getValue();
		}		
		return v;
	}

	@Override
	public Type getType() {

		return Type.text;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_rich_text_edit_new, null);
		mMainLayout.addView(mMainView);
		findTitleAndAlertView();
		mRichText = (HtmlTextView) mMainView.findViewById(R.id.rich_text);
		mSeparatorLine = mMainView.findViewById(R.id.line);
		if (mField.valuesCount() != 0) {
			mRichText.setHtmlFromString(
					((TextValue) mField.getValue(0)).getValue(), true);
		} else if (mDefaultValue != null) {
			// A shown default is marked as changed so it is treated as a new value even though the
			// user did not edit it.
			mHasChanged = true;
			mRichText.setHtmlFromString(mDefaultValue, true);
		} else {
			mRichText.setHtmlFromString("", true);
		}
		mRichText.setOnClickListener(this);

		if (!TextUtils.isEmpty(mField.getDescription()))
			mExplain.setText(mField.getDescription());
		else
			mExplain.setVisibility(View.GONE);
		// A read-only field with no text hides the text view entirely.
		if (!isEditable() && mRichText.getText().toString().length() == 0) {
			mRichText.setVisibility(View.GONE);
		}
		setLeftTitle();
		setLastLine();
		setFieldAlert();
	}

	@Override
	public void update(Field field) {
		super.update(field);
		mHasChanged = true;
		TextValue val = (TextValue) mField.getValue(0);
		
		// A missing or null first value renders as empty HTML, so cleared content removes the old
		// text.
		if (mField.valuesCount() != 0 && val != null) {
			mRichText.setHtmlFromString(
					((TextValue) mField.getValue(0)).getValue(), true);
		} else {
			mRichText.setHtmlFromString("", true);
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; the permission check then stops only the opening of the
		// editor.
		super.onClick(v);
		if (!isEditable()) {
			ToastUtil.showToast(mContext,
					mContext.getString(R.string.no_authority_update_field),
					Toast.LENGTH_SHORT);
			return;
		}
		switch (v.getId()) {
		case R.id.rich_text:
			Intent i = new Intent();
			i.putExtra("intentKeyRichText", getField());
			i.putExtra("editable", isEditable());
			i.putExtra("fieldStatus", mFieldStatus);
			i.setClass(mContext, ItemRichTextNewActivity.class);
			mContext.startActivityForResult(i,
					ItemEditActivity.ITEM_FIELD_UPDATE_REQUEST);
			break;
		default:
			break;
		}
	}
}
