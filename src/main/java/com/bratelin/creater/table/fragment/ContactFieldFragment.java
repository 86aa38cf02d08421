package com.bratelin.creater.table.fragment;

import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;

/** 联系人字段Fragment: only the description and the required flag are set here. */
public class ContactFieldFragment extends BaseFieldFragment {
	private EditText mDescriptionEditText;

	/**
	 * The file field form holds the same three views (type, description, required).
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_file;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.contact;
	}

	@Override
	public Field getFieldData() {
		Field field = getField();
		field.setType(getType());
		field.setRequired(isFillMust());
		field.setDescription(mDescriptionEditText.getText().toString());
		return field;
	}

	@Override
	public void bindFieldData() {
		if (validateText(getField().getDescription())) {
			mDescriptionEditText.setText(getField().getDescription());
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
	}

	@Override
	public void buildView(View view) {
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
	}
}
