/*
 * Shows the result of a calculated field, choosing the layout from the display mode that the
 * constructor reads. Number and percent modes use the number layout and format the value through
 * getUnitNumber. Datetime and any other mode use the date/time layout. Formatting follows the
 * configuration's precision, unit name and unit position.
 */
package com.bratelin.view.subfieldview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;

import java.math.BigDecimal;

public class CalculateFieldViewImpl extends AbstractFieldView {

	protected TextView mDate, mTime;

	private static final String DATETIME = "datetime";

	private TextView mNumber;

	private CalculationConfiguration mCalculationConfiguration;

	private int mType; // 0,1,2,3 number,percent,datetime,other

	public CalculateFieldViewImpl(Activity context, LinearLayout mainLayout, Field field, String itemId) {
		super(context, mainLayout, field, itemId);
		mCalculationConfiguration = ((CalculationField) field).getConfiguration();
		// The mode string is mapped once: "number" to 0, "percent" to 1, "datetime" to 2, and
		// anything else to 3. equals is called on it, so the mode must be non-null.
		if (mCalculationConfiguration.getDisplayModeStr().equals("number")) {
			mType = 0;
		} else if (mCalculationConfiguration.getDisplayModeStr().equals("percent")) {
			mType = 1;
		} else if (mCalculationConfiguration.getDisplayModeStr().equals(DATETIME)) {
			mType = 2;
		} else {
			mType = 3;
		}
	}

	@Override
	public Type getType() {
		return Type.caculator;
	}

	@Override
	public void show() {
		// Modes 2 and 3 both take the date/time layout; only mode 2 splits the value into date and
		// time.
		if (mType == 1 || mType == 0) {
			showNumber();
		} else {
			showDateTime();
		}
	}

	private void showNumber() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_number_show, null);
		mMainView.setOnClickListener(this);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mNumber = (TextView) mMainView.findViewById(R.id.number);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		if (mField.valuesCount() != 0) {
			CalculationValue value = (CalculationValue) mField.getValue(0);
			mNumber.setText(getUnitNumber(value.getValue()));
		}
		setLeftTitle();
		setLine();
	}

	private void showDateTime() {
		// Unlike showNumber, this row gets no click listener, so tapping it does not open the
		// item.
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.subfield_date_time_show, null);
		mMainLayout.addView(mMainView);
		mVerticalLine = mMainView.findViewById(R.id.vertical_line);
		mLine = (FrameLayout) mMainView.findViewById(R.id.subfield_line);
		mFirstLine = mMainView.findViewById(R.id.vertical_line_first);
		mLastLine = mMainView.findViewById(R.id.vertical_line_last);
		mDate = (TextView) mMainView.findViewById(R.id.date);
		mTime = (TextView) mMainView.findViewById(R.id.time);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		if (mField.valuesCount() != 0) {
			CalculationValue value = (CalculationValue) mField.getValue(0);
			String datetime = value.getValue();
			// Datetime mode expects a date part and a time part separated by a space, with the
			// date written as three '-'-separated parts. Any other mode shows the raw string and
			// hides the time view.
			if (mType == 2) {
				String[] date = datetime.split(" ");
				mDate.setText(getDate(date[0]));
				mTime.setText(date[1]);
			} else {
				mDate.setText(datetime);
				mTime.setVisibility(View.GONE);
			}
		}
		setLeftTitle();
		setLine();
	}

	/**
	 * Splits on '-' and follows the three parts with the year, month and day markers; the input
	 * needs at least three parts.
	 */
	private String getDate(String dateStr) {
		String[] date = dateStr.split("-");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(date[0]).append("年");
		stringBuffer.append(date[1]).append("月");
		stringBuffer.append(date[2]).append("日");
		return stringBuffer.toString();
	}

	/**
	 * Holds the intermediate formatted number while getUnitNumber builds its result.
	 */
	private String mValue;

	private String getUnitNumber(String value) {
		// A null or empty value is returned unchanged; any other value must parse as a BigDecimal.
		if (value == null || value.isEmpty()) {
			mValue = value;
			return mValue;
		}
		StringBuffer valueResult = new StringBuffer();
		BigDecimal bigDecimal = new BigDecimal(value);
		if (mType == 0) {
			// Number mode: a positive precision rounds half-up, so "2.345" with precision 2
			// becomes "2.35"; otherwise the plain string keeps the original scale. A unit position
			// of "surfix" appends the unit name, any other non-empty position puts it in front,
			// and no position returns the bare number.
			if (mCalculationConfiguration.getPrecision() != null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0) {
				int precision = Integer.parseInt(mCalculationConfiguration.getPrecision());
				mValue = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
			} else {
				mValue = bigDecimal.toPlainString();
			}
			if (mCalculationConfiguration.getUnitPosition() != null && mCalculationConfiguration.getUnitPosition().length() > 0) {
				if (mCalculationConfiguration.getUnitPosition().equals("surfix")) {
					valueResult.append(mValue).append(mCalculationConfiguration.getUnitName());
				} else {
					valueResult.append(mCalculationConfiguration.getUnitName()).append(mValue);
				}
			} else {
				return mValue;
			}

		} else {
			// Percent mode: by default the decimals left over after multiplying by 100 are kept,
			// so "0.12345" (five decimals, precision 3) gives "12.345%" and "0.5" (precision 0)
			// gives "50%". A positive configured precision overrides this, so precision 1 turns
			// "0.12345" into "12.3%".
			mValue = bigDecimal.toPlainString();
			int index = mValue.indexOf('.');
			int precision = 0;
			if (index != -1) {
				// multiplying by 100 consumes two decimal places
				precision = mValue.substring(index + 1).length() > 2 ? mValue.substring(index + 1).length() - 2 : 0;
			}
			BigDecimal percentBigDecimal = bigDecimal.multiply(new BigDecimal(100));
			if (mCalculationConfiguration.getPrecision() != null && Integer.parseInt(mCalculationConfiguration.getPrecision()) > 0) {
				precision = Integer.parseInt(mCalculationConfiguration.getPrecision());
			}
			String percentValue = percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
			valueResult.append(percentValue).append("%");
		}

		return valueResult.toString();
	}

}
