/*
 * Lets the user configure a date field: whether it holds a date or a date and time, and whether
 * its default is today, tomorrow or a custom value picked in dialogs. buildView wires the views
 * and listeners, and bindFieldData then loads a stored field into them. The pickers and radio
 * group write their choices into the views and into currentDateType and currentDateTimeType.
 * getFieldData reads those back through getDateValue into a DateField. The placeholder texts "日期"
 * and "时间" mark an unset date or time, and getDateValue treats them as empty.
 */
package com.bratelin.creater.table.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.MaterialDialog;
import com.jalsalio.sdk.domain.field.DateField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.DateConfiguration;
import com.jalsalio.sdk.domain.field.value.DateValue;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日期字段Fragment */
public class DateFieldFragment extends BaseFieldFragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Display names of the default-value modes; a list position selects an entry here, and
	 * descriptionOf maps the entry back to its type.
	 */
	private static final String[] DISPLAY_MODE_STRINGS = DateValue.Type.descriptionArray();
	private View mDateTimePickerContainer;
	private MaterialDialog mDateTimeTypePickerDialog;

	private EditText mDescriptionEditText;
	private TextView mDateTimeTypeTextView;
	private TextView mDateTextView;
	private TextView mDateTimeTextView;
	private TextView mClearDateTextView;
	private View mDateContainer;
	private RadioGroup mDateRadioGroup;
	/**
	 * Stored default value loaded by bindFieldData; showTimePickerDialog reads it to preset the
	 * time, and clearDate resets it.
	 */
	private String mDateValue;

	@Override
	public void buildView(View view) {
		mClearDateTextView = (TextView) getView().findViewById(R.id.tv_clear_date);
		mClearDateTextView.setOnClickListener(this);

		mDateTimeTypeTextView = (TextView) getView().findViewById(R.id.tv_date_type);
		mDateTimeTypeTextView.setText(R.string.please_chose);
		mDateTimePickerContainer = getView().findViewById(R.id.app_container_date_time_picker);
		mDateTimePickerContainer.setOnClickListener(this);

		mDateContainer = getView().findViewById(R.id.date_container);
		// The custom date row stays hidden until the CUSTOM mode is chosen in
		// setDateTimeTypeViewVisibility.
		mDateContainer.setVisibility(View.GONE);
		mDateTextView = (TextView) getView().findViewById(R.id.tv_date);
		mDateTextView.setOnClickListener(this);

		mDateTimeTextView = (TextView) getView().findViewById(R.id.tv_date_time);
		mDateTimeTextView.setOnClickListener(this);

		mDateRadioGroup = (RadioGroup) builder.buildRadioButtonView();
		mDateRadioGroup.setOnCheckedChangeListener(this);

		mDescriptionEditText = (EditText) builder.buildDescriptionView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_table_field_date;
	}

	@Override
	protected Field.Type getType() {
		return Field.Type.date;
	}

	private String date;
	private Date dateValue;
	private DatePickerDialog dpd = null;
	private TimePickerDialog tpd = null;

	@Override
	public void onResume() {
		super.onResume();
		if (dpd != null) {
			dpd.setOnDateSetListener(onDateSetListener);
		}
		if (tpd != null) {
			tpd.setOnTimeSetListener(mOnTimeSetListener);
		}
	}

	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
			String month = monthOfYear + 1 > 9 ? String.valueOf(monthOfYear + 1) : "0"
					+ String.valueOf(monthOfYear + 1);
			String day = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + String.valueOf(dayOfMonth);
			String selectDate = year + "-" + month + "-" + day;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date selectD;
			try {
				selectD = sdf.parse(selectDate);

				if (selectD.getTime() <= (new Date().getTime())) {
					date = selectDate;
					mDateTextView.setText(date);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};

	private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
			String hourStr = null;
			if (hourOfDay > 9) {
				hourStr = String.valueOf(hourOfDay);
			} else {
				hourStr = "0" + hourOfDay;
			}
			String minuteSt = null;
			if (minute > 9) {
				minuteSt = String.valueOf(minute);
			} else {
				minuteSt = "0" + minute;
			}
			String s = second > 9 ? String.valueOf(second) : "0" + second;
			mDateTimeTextView.setText(hourStr + ":" + minuteSt + ":" + s);

		}
	};

	private void showDatePickerDialog() {

		// Skips the call when the dialog is already showing, so it is never shown twice.
		if (!HBUtils.isFragmentVisible(dpd)) {
			date = String.valueOf(System.currentTimeMillis());
			Calendar showDate = Calendar.getInstance();

			Date intentDate = new Date();
			showDate.setTime(intentDate);

			// The dialog is built only once, so its initial day is the day of first use; later
			// calls reuse the same instance.
			if (dpd == null) {
				dpd = DatePickerDialog.newInstance(onDateSetListener, showDate.get(Calendar.YEAR),
						showDate.get(Calendar.MONTH), showDate.get(Calendar.DAY_OF_MONTH));
			}
			dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
			dpd.setAccentColor(getResources().getColor(R.color.green_2DAF5A));

		}
	}

	private void clearDate() {
		mDateValue = null;
		mDateTextView.setText("日期");
		mDateTimeTextView.setText("时间");
	}

	private void showDateTypePickerDialog() {
		// The dialog is built on first use and captures defaultCheckedItem then, so a preselection
		// from bindFieldData applies only if that method ran before the first show.
		if (mDateTimeTypePickerDialog == null) {
			mDateTimeTypePickerDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.LIST);
			mDateTimeTypePickerDialog.setTitle("请选择");
			mDateTimeTypePickerDialog.setSingleChoiceItems(DISPLAY_MODE_STRINGS, defaultCheckedItem,
					new MaterialDialog.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Updates the label, the stored mode and the visibility of the custom
							// date row together, so getDateValue sees the new mode.
							mDateTimeTypeTextView.setText(DISPLAY_MODE_STRINGS[position]);
							currentDateTimeType = DateValue.Type.descriptionOf(DISPLAY_MODE_STRINGS[position]);
							setDateTimeTypeViewVisibility(currentDateTimeType);
						}
					});
		}
		mDateTimeTypePickerDialog.show();
	}

	private DateValue.Type currentDateTimeType = null;
	private int defaultCheckedItem = 0;

	private void setDateTimeTypeViewVisibility(DateValue.Type currentDateTimeType) {
		// Only CUSTOM shows the custom date row; TODAY and TOMORROW hide it because their value is
		// the type name itself.
		switch (currentDateTimeType) {
			case CUSTOM:
				mDateContainer.setVisibility(View.VISIBLE);
				break;
			case TODAY:
				mDateContainer.setVisibility(View.GONE);
				break;
			case TOMORROW:
				mDateContainer.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void showTimePickerDialog() {
		Date date = null;
		// With no stored value the picker starts at the current time; otherwise the stored text is
		// parsed with the full date-and-time pattern.
		if (TextUtils.isEmpty(mDateValue)) {
			date = new Date();
		} else {
			String pattern = "yyyy-MM-dd HH:mm:ss";
			switch (currentDateType) {
				case DATE:
					pattern = "yyyy-MM-dd HH:mm:ss";
					break;
				case DATE_TIME:
					pattern = "yyyy-MM-dd HH:mm:ss";
					break;

				default:
					break;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				date = sdf.parse(mDateValue);
			} catch (ParseException e) {
			}
		}
		// fall back to now when the stored value could not be parsed
		if (date == null) {
			date = new Date();
		}
		Calendar showDate = Calendar.getInstance();
		showDate.setTime(date);
		// Like the date dialog, this one is created once, so the preset time comes from the value
		// present on first use.
		if (tpd == null) {
			tpd = TimePickerDialog.newInstance(mOnTimeSetListener, showDate.get(Calendar.HOUR_OF_DAY),
					showDate.get(Calendar.MINUTE), showDate.get(Calendar.SECOND), true);
		}
		tpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
		tpd.setAccentColor(getResources().getColor(R.color.accent_color));
	}

	@Override
	public void onClick(View v) {
		// Lets the base fragment handle its own views before the four views of this fragment are
		// dispatched.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.app_container_date_time_picker:
				showDateTypePickerDialog();
				break;
			case R.id.tv_date:
				showDatePickerDialog();
				break;
			case R.id.tv_date_time:
				showTimePickerDialog();
				break;
			case R.id.tv_clear_date:
				clearDate();
				break;
			default:
				break;
		}
	}

	private DateConfiguration.Type currentDateType = DateConfiguration.Type.DATE;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The chosen type drives both the configuration written by getFieldData and the format
		// built by getDateValue; only DATE_TIME shows the time text.
		switch (checkedId) {
			case R.id.radio_btn_date:
				currentDateType = DateConfiguration.Type.DATE;
				mDateTimeTextView.setVisibility(View.GONE);
				break;
			case R.id.radio_btn_date_time:
				currentDateType = DateConfiguration.Type.DATE_TIME;
				mDateTimeTextView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}

	@Override
	public Field getFieldData() {
		DateField dateField = (DateField) getField();
		dateField.setType(getType());
		dateField.setRequired(isFillMust());
		dateField.setDescription(mDescriptionEditText.getText().toString());

		// Stores the date or date-and-time choice as the field's configuration by its name.
		DateConfiguration config = new DateConfiguration(currentDateType.name);
		dateField.setConfig(config);

		DateValue setting = new DateValue();
		// With no mode chosen the default setting stays empty; an empty value is stored as null.
		if (currentDateTimeType != null) {
			setting.setType(currentDateTimeType.name);
			if (TextUtils.isEmpty(getDateValue())) {
				setting.setValue(null);
			} else {
				setting.setValue(getDateValue());
			}
		}

		dateField.setDefaultSetting(setting);
		return dateField;
	}

	public String getDateValue() {
		// Returns null when no mode is chosen. For CUSTOM the placeholder texts count as empty; in
		// DATE_TIME mode a missing date or time gives "", otherwise the result is the date and the
		// time joined by one space. TODAY and TOMORROW return the type's name.
		String dateValue = null;
		if (currentDateTimeType != null) {
			switch (currentDateTimeType) {
				case CUSTOM:
					String date = mDateTextView.getText().toString();
					if ("日期".equals(date.trim())) {
						date = "";
					}
					String time = mDateTimeTextView.getText().toString();
					if ("时间".equals(time.trim())) {
						time = "";
					}
					switch (currentDateType) {
						case DATE:
							dateValue = date;
							break;
						case DATE_TIME:
							if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
								dateValue = "";
							} else {
								dateValue = date + " " + time;
							}
							break;
						default:

							break;
					}
					break;
				case TODAY:
					dateValue = currentDateTimeType.name;
					break;
				case TOMORROW:
					dateValue = currentDateTimeType.name;
					break;
				default:
					break;
			}

		}
		return dateValue;
	}

	@Override
	public void bindFieldData() {
		DateField dateField = (DateField) getField();
		if (objectNotNull(dateField.getDefaultSetting())) {
			mDateValue = dateField.getDefaultSetting().getValue();
			LogUtil.d(TAG, "bindFieldData: dateValue = " + mDateValue);
			// The mode is derived from the stored value itself, which for TODAY and TOMORROW is
			// the type name written by getDateValue.
			currentDateTimeType = DateValue.Type.nameOf(mDateValue);
			if (objectNotNull(dateField.getConfig())) {
				if (objectNotNull(dateField.getConfig().getType())) {
					// Any configuration type other than DATE is handled as DATE_TIME.
					if (dateField.getConfig().getType().equals(DateConfiguration.Type.DATE.name)) {
						mDateRadioGroup.check(R.id.radio_btn_date);
						if (validateText(mDateValue)) {
							if (currentDateTimeType == DateValue.Type.CUSTOM) {
								mDateTextView.setText(mDateValue);
								mDateTimeTypeTextView.setText(currentDateTimeType.description);
								// The enum index is used as the list position preselected in the
								// mode dialog.
								defaultCheckedItem = currentDateTimeType.index;
							} else {
								mDateTimeTypeTextView.setText(currentDateTimeType.description);
								defaultCheckedItem = currentDateTimeType.index;
							}

							setDateTimeTypeViewVisibility(currentDateTimeType);
						} else {
							// With an empty stored value the views go back to their placeholders.
							mDateTimeTypeTextView.setText(R.string.please_chose);
							mDateTextView.setText("日期");
						}
					} else {
						mDateRadioGroup.check(R.id.radio_btn_date_time);
						if (validateText(mDateValue)) {
							mDateTimeTypeTextView.setText(currentDateTimeType.description);
							defaultCheckedItem = currentDateTimeType.index;
							setDateTimeTypeViewVisibility(currentDateTimeType);

							switch (currentDateTimeType) {
								case CUSTOM:
									// <date> <time>
									String[] datetime = mDateValue.split(" ");
									if (datetime.length != 0) {
										if (validateText(datetime[0])) {
											mDateTextView.setText(datetime[0]);
										} else {
											mDateTextView.setText("日期");
										}
										if (datetime.length > 1 && validateText(datetime[1])) {
											mDateTimeTextView.setText(datetime[1]);
										} else {
											mDateTimeTextView.setText("时间");
										}
									}
									break;
								case TODAY:
									setDateTimeTypeViewVisibility(currentDateTimeType);
									break;
								case TOMORROW:
									setDateTimeTypeViewVisibility(currentDateTimeType);
									break;
								default:
									break;
							}
						} else {
							mDateTimeTypeTextView.setText(R.string.please_chose);
							mDateTextView.setText("日期");
							mDateTimeTextView.setText("时间");
						}
					}

				}
			} else {
				// A field with no configuration, or with no default setting, opens in date-only
				// mode.
				mDateRadioGroup.check(R.id.radio_btn_date);
			}
		} else {
			mDateRadioGroup.check(R.id.radio_btn_date);
		}
		// The description is copied only when validateText accepts it, so an empty one leaves the
		// edit text untouched.
		if (validateText(dateField.getDescription())) {
			mDescriptionEditText.setText(dateField.getDescription());
			// EditText的光标移到最后
			moveEditTextCursorToEnd(mDescriptionEditText);
		}
	}
}
