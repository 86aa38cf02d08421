/*
 * Shows a number field as one text line, formatting the first value as a plain number with an
 * optional unit or as a percentage, according to the field's number configuration. show and update
 * both read value 0 and pass it through getUnitNumber; update clears the text when the field has
 * no values.
 */
package com.bratelin.view.fieldviewshow;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivityNewActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.math.BigDecimal;

public class NumberFieldViewImpl extends AbstractFieldView {
	private NumberConfiguration mNumberConfig;
	/**
	 * Holds the last formatted number without unit or percent sign, or the raw value when that is
	 * null or empty.
	 */
	private String mValue;

	protected TextView mNumber;

	public NumberFieldViewImpl(ItemActivityNewActivity context, LinearLayout mainLayout, Field field) {
		super(context, mainLayout, field);
		mNumberConfig = ((NumberField) field).getConfiguration();
	}

	@Override
	public Type getType() {
		return Type.number;
	}

	@Override
	public void show() {
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.field_number_show, null);
		mMainLayout.addView(mMainView);
		mNumber = (TextView) mMainView.findViewById(R.id.number);
		mLeftTitle = (TextView) mMainView.findViewById(R.id.left_title);
		mSeparatorLine = mMainView.findViewById(R.id.line);

		if (mField.valuesCount() != 0) {
			String value = ((NumberValue) mField.getValue(0)).getValue();
			mNumber.setText(getUnitNumber(value));
		}

		setLeftTitle();
		setLastLine();

	}

	/**
	 * A value that is not a decimal number makes the BigDecimal constructor throw
	 * NumberFormatException.
	 */
	private String getUnitNumber(String value) {
		if (value == null || value.isEmpty()) {
			mValue = value;
			return mValue;
		}

		StringBuffer valueResult = new StringBuffer();
		BigDecimal bigValue = new BigDecimal(value);

		if (mNumberConfig.getDisplay_mode().equals("number")) {

			// A positive precision rounds half up to that many places, e.g. "2.345" with precision
			// 2 gives 2.35; otherwise the value keeps its own digits.
			if ((mNumberConfig.getPrecision() != null) && (Integer.parseInt(mNumberConfig.getPrecision()) > 0)) {
				int scale = Integer.parseInt(mNumberConfig.getPrecision());
				mValue = bigValue.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
			} else {
				mValue = bigValue.toPlainString();
			}

			// The unit goes after the number for position "surfix", before it for any other
			// non-empty position, and is left off when the position is null or empty.
			if ((mNumberConfig.getUnit_postion() != null) && (mNumberConfig.getUnit_postion().length() > 0)) {
				if (mNumberConfig.getUnit_postion().equals("surfix")) {
					valueResult.append(mValue).append(mNumberConfig.getUnit_name());
				} else {
					valueResult.append(mNumberConfig.getUnit_name()).append(mValue);
				}
			} else {
				return mValue;
			}

		} else {
			
			
			mValue = value;
			// Without a configured precision, the percentage keeps the input's decimal count minus
			// two, because multiplying by 100 moves the point two places: "0.12345" gives scale 3
			// and 12.345%, "0.5" gives scale 0 and 50%.
			int precision = mValue.indexOf('.');// 取得小数点的下标
			if (precision != -1) {// 如果有小数点

				String suffix = mValue.substring(precision + 1); // 取得小数点后面的小数部分
				int decimalCount = suffix.length(); // 取得小数位的长度

				if (decimalCount > 2) {
					precision = decimalCount - 2; // 乘以一百后剩余的小数位数
				} else {
					precision = 0; // 个数是0位
				}
			}

			BigDecimal bigPercent = bigValue.multiply(new BigDecimal(100));// 扩大一百倍
			String percentValue;
			// A configured precision takes priority: "0.12345" with precision 1 becomes 12.3%.
			if ((mNumberConfig.getPrecision() != null) && (Integer.parseInt(mNumberConfig.getPrecision()) > 0)) {
				int scale = Integer.parseInt(mNumberConfig.getPrecision());
				percentValue = bigPercent.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
			} else {
				percentValue = bigPercent.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
			}
			valueResult.append(percentValue).append("%");
		}
		return valueResult.toString();
	}

	@Override
	public void update(Field field) {
		super.update(field);
		if (mField.valuesCount() != 0) {
			String value = ((NumberValue) mField.getValue(0)).getValue();
			mNumber.setText(getUnitNumber(value));
		} else {
			mNumber.setText("");
		}
	}
}
