/*
 * Lets the user set up an image field, which here has only a required flag and a description.
 * buildView binds the description box, bindFieldData fills it from the stored field, and
 * getFieldData writes the flag and text back.
 */
package com.bratelin.creater.table.fragment;

import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.ImageField;

/**
 *  图片字段Fragment
 */
public class ImageFieldFragment extends BaseFieldFragment {
	private EditText mDescriptionEditText;

	@Override
	public void buildView(View view){
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_image;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.image;
	}

	@Override
	public Field getFieldData() {
		// The cast requires getField to hold an ImageField. Only the required flag and the
		// description are written here; the type is not set.
		ImageField imageField = (ImageField) getField();
		imageField.setRequired(isFillMust());
		imageField.setDescription(mDescriptionEditText.getText().toString());
		return imageField;
	}

	@Override
	public void bindFieldData() {
		ImageField imageField = (ImageField) getField();
		if(validateText(imageField.getDescription())){
			mDescriptionEditText.setText(imageField.getDescription());
			// EditText的光标移到最后
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
	}
}
