/*
 * Edits a separator2 field that has no inputs: buildView and bindFieldData do nothing, and
 * getFieldData only stamps the separator2 type onto the base class's LayoutField and returns that
 * same object.
 */
package com.bratelin.creater.table.fragment;

import android.view.View;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.LayoutField;

public class Separator2Fragment extends BaseFieldFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_separator2;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.separator2;
	}

	@Override
	public Field getFieldData() {
		LayoutField layoutField = (LayoutField)getField();
		layoutField.setType(getType());
		return layoutField;
	}

	@Override
	public void buildView(View view) {

	}

	@Override
	public void bindFieldData() {

	}
}
