/*
 * Displays a calculation field's result. Number and percent modes use the number layout; datetime
 * and every other mode use the date/time layout. The constructor maps the display mode string once
 * to mType. mType then picks both the layout in show() and the refresh path in update(), so
 * update() relies on the views created by the matching show branch. getUnitNumber formats numeric
 * results with the configured precision, unit and percent scaling, and keeps the last formatted
 * text in mValue.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;

import java.math.BigDecimal;

public class CalculateFieldViewImpl extends AbstractFieldView {

	// the display mode: 0 number, 1 percent, 2 datetime, 3 other
	private int mType;

	private static final String DATETIME = "datetime";

	// the configuration of the calculation field
	private CalculationConfiguration mCalculationConfiguration;

	protected TextView mDate;

	protected TextView mTime;

	private TextView mNumber;

	private String mValue;

	public CalculateFieldViewImpl(ItemActivityNewActivity context,
			LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		mCalculationConfiguration = ((CalculationField) field)
				.getConfiguration();

		// set number type
		if (mCalculationConfiguration.getDisplayModeStr().equals("number")) {
			mType = 0;
		} else if (mCalculationConfiguration.getDisplayModeStr().equals(
				"percent")) {
			mType = 1;
		} else if (mCalculationConfiguration.getDisplayModeStr().equals(
				DATETIME)) {
			mType = 2;
		} else {
			// Any unrecognised display mode becomes 3. It is shown like a plain date: the raw
			// value goes in the date view and the time view is hidden.
			mType = 3;
		}
	}

	@Override
	public Type getType() {
		return Type.caculator;
	}

	// determine which type to show, number or datetime
	@Override
	public void show() {
		if (mType == 1 || mType == 0) {
			showNumber();
		} else {
			showDateTime();
		}
	}

	// for number type
	private void showNumber() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_number_show, null);
		mMainLayout.addView(mMainView);

		mNumber = ((TextView) mMainView.findViewById(R.id.number));
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			mNumber.setText(getUnitNumber(((CalculationValue) mField
					.getValue(0)).getValue()));
		}

		setLeftTitle();
		setLastLine();
	}

	// update the changed number
	private void updateNumber() {
		if (mField.valuesCount() != 0) {
			mNumber.setText(getUnitNumber(((CalculationValue) mField.getValue(0))
					.getValue()));
		} else {
			// Clears the number when the new field has no value, instead of keeping the old text.
			mNumber.setText("");
		}
	}

	// for date and datetime type
	private void showDateTime() {
		mMainView = LayoutInflater.from(mContext).inflate(
				R.layout.field_date_time_show, null);
		mMainLayout.addView(mMainView);

		mDate = (TextView) mMainView.findViewById(R.id.date);
		mTime = (TextView) mMainView.findViewById(R.id.time);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			String datetime = ((CalculationValue) mField.getValue(0)).getValue();
			// Datetime mode splits the value at spaces: piece 0 goes to the date view and piece 1
			// to the time view.
			if (mType == 2) {
				String[] date = datetime.split(" ");
				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		}

		setLeftTitle();
		setLastLine();
	}

	// update the changed date
	private void updateDateTime() {
		if (mField.valuesCount() != 0) {
			String datetime = ((CalculationValue) mField.getValue(0)).getValue();
			if (mType == 2) {
				String[] date = datetime.split(" ");
				mDate.setText(date[0]);
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		} else {
			if (mType == 2) {
				mDate.setText("");
				mTime.setText("");
			} else {
				mDate.setText("");
			}
		}
	}

	@Override
	public void update(Field field) {
		super.update(field);
		if (mType == 1 || mType == 0) {
			updateNumber();
		} else {
			updateDateTime();
		}
	}

	// get right number form
	@SuppressWarnings("static-access")
	private String getUnitNumber(String value) {

		// Null or empty results are returned unchanged.
		if (value == null || value.isEmpty()) {
			mValue = value;
		} else {
			// transform the unit
			StringBuffer valueResult = new StringBuffer();
			BigDecimal bigDecimal = new BigDecimal(value);

			// Number mode rounds half-up to the configured precision when it is above 0; for
			// example, "3.14159" with precision "2" gives "3.14". Otherwise the full plain value
			// is kept.
			if (mType == 0) {

				// format the number
				if (mCalculationConfiguration.getPrecision() != null
						&& Integer.parseInt(mCalculationConfiguration
								.getPrecision()) > 0) {

					int precision = Integer.parseInt(mCalculationConfiguration
							.getPrecision());
					mValue = bigDecimal.setScale(precision,
							bigDecimal.ROUND_HALF_UP).toPlainString();
				} else {
					mValue = bigDecimal.toPlainString();
				}

				// A unit is added only when a unit position is set. "surfix" puts the unit name
				// after the number and any other value puts it before; with no position, the bare
				// number is returned.
				if (mCalculationConfiguration.getUnitPosition() != null
						&& mCalculationConfiguration.getUnitPosition().length() > 0) {

					if (mCalculationConfiguration.getUnitPosition().equals(
							"surfix")) {
						valueResult.append(mValue).append(
								mCalculationConfiguration.getUnitName());
					} else {
						valueResult.append(
								mCalculationConfiguration.getUnitName()).append(
								mValue);
					}
				} else {
					return mValue;
				}

			} else {

				// Percent mode multiplies by 100. Without a configured precision, the scale is the
				// original number of decimals minus 2, floored at 0, so no digits are lost. For
				// example, "0.12345" has 5 decimals, giving scale 3 and "12.345%", while "0.5"
				// gives scale 0 and "50%".
				mValue = bigDecimal.toPlainString();

				// decimal places left after multiplying by 100
				int index = mValue.indexOf('.');
				// With no decimal point, index stays -1. The scaled value ends in two zeros, so
				// setScale(-1) still prints it unchanged; for example, "3" becomes "300%".
				if (index != -1) {
					index = mValue.substring(index + 1).length();
					if (index > 2) {
						index = index - 2;
					} else {
						index = 0;
					}
				}

				BigDecimal percentBigDecimal = bigDecimal
						.multiply(new BigDecimal(100));

				String percentValue;
				if (mCalculationConfiguration.getPrecision() != null
						&& Integer.parseInt(mCalculationConfiguration
								.getPrecision()) > 0) {
					int precision = Integer.parseInt(mCalculationConfiguration
							.getPrecision());
					// With precision "1", "0.12345" becomes 12.345, which rounds half-up to
					// "12.3%".
					percentValue = percentBigDecimal.setScale(precision,
							BigDecimal.ROUND_HALF_UP).toPlainString();
				} else {
					percentValue = percentBigDecimal.setScale(index,
							BigDecimal.ROUND_HALF_UP).toPlainString();
				}

				valueResult.append(percentValue).append("%");
			}

			return valueResult.toString();
		}

		return mValue;
	}

}
