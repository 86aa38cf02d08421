/*
 * Lets the user set up a file field, which here carries only a required flag and a description.
 * buildView binds the description box, bindFieldData fills it from the stored field, and
 * getFieldData writes the type, required flag and text back into that field.
 */
package com.bratelin.creater.table.fragment;

import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;

/** 文件字段Fragment */
public class FileFieldFragment extends BaseFieldFragment {
	private EditText mDescriptionEditText;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_file;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.file;
	}

	@Override
	public Field getFieldData() {
		Field fileField = getField();
		fileField.setType(getType());
		fileField.setRequired(isFillMust());
		fileField.setDescription(mDescriptionEditText.getText().toString());
		return fileField;
	}

	@Override
	public void bindFieldData() {
		Field fileField = getField();
		if (validateText(fileField.getDescription())) {
			mDescriptionEditText.setText(fileField.getDescription());
			// EditText的光标移到最后
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
	}

	@Override
	public void buildView(View view) {
		// Must run before bindFieldData and getFieldData, which both use this edit text.
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
	}
}
