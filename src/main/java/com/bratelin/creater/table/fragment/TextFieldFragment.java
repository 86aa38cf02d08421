/*
 * Edits a text field. buildView collects the description, unique switch, default value and
 * sweep-only switch, and shows the sweep-only row only when the existing configuration's sub type
 * is "barcode". bindFieldData copies the field into those views, and getFieldData reads them back
 * into the same TextField. A barcode sub type also changes the name getTypeName reports, and it is
 * the only case in which the sweep-only switch is saved.
 */
package com.bratelin.creater.table.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.TextField;
import com.jalsalio.sdk.domain.field.configuration.TextConfiguration;
import com.jalsalio.sdk.domain.field.value.TextValue;

public class TextFieldFragment extends BaseFieldFragment {

	private EditText mDefaultValueEditText;
	private EditText mDescriptionEditText;
	private SwitchCompat mSweepOnlySwitch;
	private SwitchCompat mUniqueSwitch;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_text;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.text;
	}

	@Override
	public String getTypeName() {
		TextField field = (TextField) getField();
		// Reports the scan sub type's name for barcode text fields; a null field, a null
		// configuration or any other sub type falls through to the base class name.
		return field != null
				&& field.getConfiguration() != null
				&& "barcode".equals(field
						.getConfiguration().getSub_type()) ? TextConfiguration.SubType.SCAN.name
				: super.getTypeName();
	}

	@Override
	public Field getFieldData() {
		TextField textField = (TextField) getField();
		textField.setType(getType());
		textField.setDefaultSetting(new TextValue(mDefaultValueEditText
				.getText().toString()));
		textField.setRequired(isFillMust());
		textField.setUnique(mUniqueSwitch.isChecked());
		textField.setDescription(mDescriptionEditText.getText().toString());
		// A field with no configuration gets a new input-type configuration. An existing
		// configuration is kept, and only its sweep-only flag is updated, and only for barcode.
		if (textField.getConfiguration() == null) {
			textField.setConfig(new TextConfiguration(
					TextConfiguration.Type.INPUT.name));
		} else {
			TextConfiguration configuration = textField.getConfiguration();
			if ("barcode".equals(configuration
					.getSub_type())) {
				configuration.setSweep_only(mSweepOnlySwitch.isChecked());
			}
		}

		return textField;
	}

	@Override
	public void bindFieldData() {
		TextField textField = (TextField) getField();
		if (validateText(textField.getDescription())) {
			mDescriptionEditText.setText(textField.getDescription());
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
		if (textField.getDefaultSetting() != null
				&& validateText(textField.getDefaultSetting().getValue())) {
			mDefaultValueEditText.setText(textField.getDefaultSetting()
					.getValue());
			moveEditTextCursorToEnd(mDefaultValueEditText);
		}
		mUniqueSwitch.setChecked(textField.isUnique());
		TextConfiguration configuration = textField.getConfiguration();
		if (configuration != null) {
			// The switch state is restored from any configuration, although its row is visible
			// only for barcode.
			mSweepOnlySwitch.setChecked(configuration.isSweepOnly());
		}

	}

	@Override
	public void buildView(View view) {
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
		mUniqueSwitch = (SwitchCompat) builder.buildUniqueView();
		mSweepOnlySwitch = (SwitchCompat) view
				.findViewById(R.id.switch_sweep_only);
		mDefaultValueEditText = (EditText) builder.buildDefaultValueView();
		View seep_only_layout = view.findViewById(R.id.seep_only_layout);
		Field field = getField();
		TextConfiguration configuration = (TextConfiguration) field
				.getConfiguration();
		// The row's visibility is decided once, from the configuration present when the view is
		// built.
		if (configuration != null) {
			if ("barcode".equals(configuration
					.getSub_type())) {
				seep_only_layout.setVisibility(View.VISIBLE);
			} else {
				seep_only_layout.setVisibility(View.GONE);
			}
		} else {
			seep_only_layout.setVisibility(View.GONE);
		}
	}
}
