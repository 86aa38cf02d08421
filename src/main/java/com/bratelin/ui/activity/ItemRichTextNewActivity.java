package com.bratelin.ui.activity;

import android.content.Intent;
import android.view.MenuItem;

import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.TextValue;

/**
 * Edits the HTML of a rich text field ("intentKeyRichText"). Saving returns the field, holding
 * the new text as its only value, under ItemEditActivity.PARAM_FIELD_UPDATE.
 */
public class ItemRichTextNewActivity extends RichEditorActivity {
	private Field mField;

	@Override
	protected void onRichEditorCreateBefore(Intent fromIntent) {
		mField = (Field) fromIntent.getSerializableExtra("intentKeyRichText");
	}

	@Override
	protected String onRichEditorTitleSet() {
		return mField.getName();
	}

	@Override
	protected String onBindRichData() {
		return mField.valuesCount() > 0 && mField.getValue(0) != null ? ((TextValue) mField.getValue(0)).getValue() : "";
	}

	@Override
	protected void onRichEditorContentSaved(MenuItem item, String content) {
		mField.clearValues();
		mField.addValue(new TextValue(content));
		setResult(RESULT_OK, new Intent().putExtra(ItemEditActivity.PARAM_FIELD_UPDATE, mField));
		finish();
	}
}
