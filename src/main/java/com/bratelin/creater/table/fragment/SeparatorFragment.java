/*
 * Edits a separator field whose only input is a description. buildView takes the description box
 * from the shared builder, bindFieldData fills it from the existing LayoutField, and getFieldData
 * writes the box's text and the separator type back into that same field object. buildView has to
 * run before the other two, since both use the box.
 */
package com.bratelin.creater.table.fragment;

import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

public class SeparatorFragment extends BaseFieldFragment {
	private EditText mDescriptionEditText;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_separator;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.separator;
	}

	@Override
	public Field getFieldData() {
		LayoutField layoutField = (LayoutField) getField();
		layoutField.setType(getType());
		layoutField.setDescription(mDescriptionEditText.getText().toString());
		return layoutField;
	}

	@Override
	public void bindFieldData() {
		LayoutField layoutField = (LayoutField) getField();
		if (validateText(layoutField.getDescription())) {
			mDescriptionEditText.setText(layoutField.getDescription());
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
	}

	@Override
	public void buildView(View view) {
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
	}

}
