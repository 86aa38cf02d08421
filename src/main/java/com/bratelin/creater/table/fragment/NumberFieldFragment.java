/*
 * Edits a number-type table field. buildView takes the unique switch, description, default value
 * and radio group from the shared builder, and looks up the unit text, display-mode label and
 * precision picker in the fragment's own view. bindFieldData copies an existing NumberField into
 * those views. getFieldData reads them back into the same field object and packs unit, position
 * and precision into a NumberConfiguration whose shape depends on the checked radio button.
 * onCheckedChanged keeps currentDisplayType in step with the radio group, and the display-mode
 * label's text is what passes the dialog's choice on to the saved configuration.
 */
package com.bratelin.creater.table.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.view.CustomNumberPicker;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.value.NumberDefaultValue;

import java.util.HashMap;

public class NumberFieldFragment extends BaseFieldFragment implements NumberPicker.OnValueChangeListener,
		NumberPicker.OnScrollListener, NumberPicker.Formatter, RadioGroup.OnCheckedChangeListener {
	private EditText mDefaultValueEdiText;
	private EditText mDescriptionEditText;
	private SwitchCompat mSwitchUnique;
	private RadioGroup mRadioGroup;
	private EditText mNumberUnitEditText;
	private View mNumberDisplayModeView;
	private TextView mNumberDisplayModeTextView;
	private MaterialDialog mNumberDisplayModeDialog;
	private CustomNumberPicker mNumberPicker;

	/**
	 * The labels offered by the display-mode dialog. Index 0 is the prefix choice and index 1 the
	 * other, which matches the dialog's positions and the branches in setNumberConfig.
	 */
	public static final String[] DISPLAY_MODE_STRINGS = { "前缀", "后缀" };
	/**
	 * Maps each shown label to the position value written into the configuration. A label text
	 * that is not a key, such as an empty text view, makes get return null.
	 */
	public static final HashMap<String, String> DISPLAY_MODE_MAPS = new HashMap<String, String>(2);

	static {
		DISPLAY_MODE_MAPS.put(DISPLAY_MODE_STRINGS[0], "prefix");
		DISPLAY_MODE_MAPS.put(DISPLAY_MODE_STRINGS[1], "surfix");
	}

	/**
	 * Follows the checked radio button through onCheckedChanged and picks the branch in
	 * getNumberConfig. It starts as NUMBER, so an untouched form saves a plain number.
	 */
	private NumberConfiguration.Type currentDisplayType = NumberConfiguration.Type.NUMBER;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_number;
	}

	@Override
	protected com.jalsalio.sdk.domain.field.Field.Type getType() {
		return Field.Type.number;
	}

	@Override
	public void buildView(View view) {
		mSwitchUnique = (SwitchCompat) builder.buildUniqueView();
		mDescriptionEditText = (EditText) builder.buildDescriptionView();
		mDefaultValueEdiText = (EditText) builder.buildDefaultValueView();
		mRadioGroup = (RadioGroup) builder.buildRadioButtonView();
		// The listener is registered before bindFieldData calls check, so the restored button also
		// sets currentDisplayType and the visibility of the mode row.
		mRadioGroup.setOnCheckedChangeListener(this);
		mNumberUnitEditText = (EditText) getView().findViewById(R.id.et_number_unit);
		mNumberDisplayModeView = getView().findViewById(R.id.ll_display_mode);
		mNumberPicker = (CustomNumberPicker) getView().findViewById(R.id.numberPicker);
		mNumberDisplayModeTextView = (TextView) getView().findViewById(R.id.tv_number_display_mode);
		// The label itself is the click target; onClick routes its id to the display-mode dialog.
		mNumberDisplayModeTextView.setOnClickListener(this);
		initNumberPicker();
	}

	@Override
	public Field getFieldData() {
		// Mutates and returns the field held by the base class rather than building a new one.
		NumberField numberField = (NumberField) getField();
		numberField.setType(getType());
		numberField.setRequired(isFillMust());
		numberField.setDescription(mDescriptionEditText.getText().toString());
		numberField.setUnique(mSwitchUnique.isChecked());
		// The default value is the raw edit text, so an empty box yields a default holding an
		// empty string.
		com.jalsalio.sdk.domain.field.value.NumberDefaultValue numberDefaultValue = new NumberDefaultValue(
				mDefaultValueEdiText.getText().toString());
		numberField.setDefaultSetting(numberDefaultValue);
		numberField.setConfig(getNumberConfig());
		return numberField;
	}

	public String getUnitName() {
		return mNumberUnitEditText.getText().toString();
	}

	private NumberConfiguration getNumberConfig() {
		NumberConfiguration config = new NumberConfiguration();
		// Precision is the picker value, from 0 to 20, as text; for example, 2 becomes "2".
		String precision = String.valueOf(mNumberPicker.getValue());
		String unitName = getUnitName();
		// Reverse lookup of the shown label; it matches only when the text equals one of
		// DISPLAY_MODE_STRINGS exactly.
		String unitPosition = DISPLAY_MODE_MAPS.get(mNumberDisplayModeTextView.getText().toString());
		switch (currentDisplayType) {
		case NUMBER:
			config.setDisplay_mode("number");
			config.setUnit_name(unitName);
			config.setUnit_position(unitPosition);
			config.setPrecision(precision);
			break;
		// Money is stored as display mode "number" plus sub type "money", and setNumberConfig
		// relies on that pair to re-check the money button.
		case MONEY:
			config.setDisplay_mode("number");
			config.setSub_type("money");
			config.setUnit_name(unitName);
			config.setUnit_position(unitPosition);
			config.setPrecision(precision);
			break;
		// Percent stores only a precision. Unit name and position stay unset, in line with the
		// hidden mode row.
		case PERCENT:
			config.setDisplay_mode("percent");
			config.setPrecision(String.valueOf(mNumberPicker.getValue()));
			break;
		default:
			break;
		}
		return config;
	}

	@Override
	public void bindFieldData() {
		NumberField numberField = (NumberField) getField();
		// The default is restored only when the setting exists and its value passes validateText;
		// otherwise the box keeps the layout's contents.
		if (objectNotNull(numberField.getDefaultSetting())
				&& validateText(numberField.getDefaultSetting().getValue())) {
			mDefaultValueEdiText.setText(numberField.getDefaultSetting().getValue());
			moveEditTextCursorToEnd(mDefaultValueEdiText);
		}
		if (validateText(numberField.getDescription())) {
			mDescriptionEditText.setText(numberField.getDescription());
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
		mSwitchUnique.setChecked(numberField.isUnique());
		setNumberConfig(numberField);
	}

	private void setNumberConfig(NumberField numberField) {
		NumberConfiguration config = numberField.getConfig();
		// A field without configuration falls back to the plain number button, which through the
		// listener also resets currentDisplayType to NUMBER.
		if (objectNotNull(config)) {
			String display_mode = config.getDisplay_mode();
			if (validateText(display_mode)) {
				if (display_mode.equals("number")) {
					// Any sub type other than "money", including null, is treated as a plain
					// number.
					if ("money".equals(config.getSub_type())) {
						mRadioGroup.check(R.id.radio_btn_money);
					} else {
						mRadioGroup.check(R.id.radio_btn_numberic);
					}
					if (validateText(config.getUnit_name())) {
						mNumberUnitEditText.setText(config.getUnit_name());
					}
					if (validateText(config.getUnit_postion())) {
						// Any stored position other than "prefix" shows the second label, so the
						// value written back on save always comes from DISPLAY_MODE_MAPS.
						if (config.getUnit_postion().equals("prefix")) {
							mNumberDisplayModeTextView.setText(DISPLAY_MODE_STRINGS[0]);
						} else {
							mNumberDisplayModeTextView.setText(DISPLAY_MODE_STRINGS[1]);
						}
					}
					if (validateText(config.getPrecision())) {
						// A stored precision of "3" puts the picker at 3; a blank one resets it to
						// 0.
						mNumberPicker.setValue(Integer.parseInt(config.getPrecision()));
					} else {
						mNumberPicker.setValue(0);
					}
				} else if (display_mode.equals("percent")) {
					mRadioGroup.check(R.id.radio_btn_percent);
					if (validateText(config.getPrecision())) {
						mNumberPicker.setValue(Integer.parseInt(config.getPrecision()));
					} else {
						mNumberPicker.setValue(0);
					}
				}
			}
		} else {
			mRadioGroup.check(R.id.radio_btn_numberic);
		}
	}

	private void initNumberPicker() {
		mNumberPicker.setFormatter(this);
		mNumberPicker.setOnValueChangedListener(this);
		mNumberPicker.setOnScrollListener(this);
		// Bounds the precision choices to 0 through 20.
		mNumberPicker.setMaxValue(20);
		mNumberPicker.setMinValue(0);
	}

	@Override
	public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
	}

	@Override
	public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {

	}

	@Override
	public String format(int value) {
		// Each picker entry shows as plain decimal text; for example, 5 shows as "5".
		return String.valueOf(value);
	}

	private void showNumberDisplayModelDialog() {
		// The dialog is built on the first click and reused afterwards. Its initial checked item
		// is always index 0, whatever the label currently shows.
		if (mNumberDisplayModeDialog == null) {
			mNumberDisplayModeDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.LIST);
			mNumberDisplayModeDialog.setTitle("展现方式");
			mNumberDisplayModeDialog.setSingleChoiceItems(DISPLAY_MODE_STRINGS, 0, new MaterialDialog.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A pick only rewrites the label; the choice reaches the configuration when
					// getNumberConfig reads that label.
					mNumberDisplayModeTextView.setText(DISPLAY_MODE_STRINGS[position]);
				}
			});
		}
		mNumberDisplayModeDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Calls super first so the base class still handles clicks on its own views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_number_display_mode:
			showNumberDisplayModelDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_btn_numberic:
			mNumberDisplayModeView.setVisibility(View.VISIBLE);
			currentDisplayType = NumberConfiguration.Type.NUMBER;
			break;
		case R.id.radio_btn_money:
			mNumberDisplayModeView.setVisibility(View.VISIBLE);
			currentDisplayType = NumberConfiguration.Type.MONEY;
			break;
		case R.id.radio_btn_percent:
			// Percent hides the unit and position row, since getNumberConfig ignores those values
			// for percent.
			mNumberDisplayModeView.setVisibility(View.GONE);
			currentDisplayType = NumberConfiguration.Type.PERCENT;
			break;
		default:
			break;
		}
	}
}
