/*
 * Formats the first value of a number field and shows it as text. getUnitNumber turns the raw
 * decimal string into display text according to the field's configuration. In "number" mode it
 * rounds to the configured precision and adds a unit prefix or suffix; in any other mode it shows
 * the value as a percentage. show() inflates the view once, and update() reformats into the same
 * TextView, clearing it when the field has no values.
 */
package com.bratelin.view.fieldview;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.ui.activity.ItemActivity;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.NumberField;
import com.jalsalio.sdk.domain.field.configuration.NumberConfiguration;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.math.BigDecimal;

/**
 * 数字类型字段
 * 
 */
public class NumberFieldViewImpl extends AbstractFieldView {
    protected TextView mNumber;
    /**
     * Read once in the constructor, and every call to getUnitNumber depends on it.
     */
    private NumberConfiguration mNumberConfig;
    /**
     * Holds the last value produced by getUnitNumber. show and update declare local variables with
     * the same name.
     */
    private String mValue;

    public NumberFieldViewImpl(ItemActivity context, LinearLayout mainLayout, Field field) {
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
            String mValue = ((NumberValue) mField.getValue(0)).getValue();
            String numberContent = getUnitNumber(mValue);
            mNumber.setText(numberContent);
        }

        setLeftTitle();
        setLastLine();

    }

    /* 给数字加单位 */
    private String getUnitNumber(String number) {
        // Null or empty input is returned unchanged, before BigDecimal would reject it.
        if (number == null || number.isEmpty()) {
            mValue = number;
            return mValue;
        }

        StringBuffer sbNumber = new StringBuffer();
        // Throws NumberFormatException for text that is not a decimal number.
        BigDecimal sourceNumber = new BigDecimal(number);
        if (mNumberConfig.getDisplay_mode().equals("number")) {// 如果不是百分比样式，要通过精确度来保证显示在界面上的数字
            // A precision of "2" turns "3.14159" into "3.14". A missing, empty or non-positive
            // precision keeps the source digits, so "3.10" stays "3.10".
            if (mNumberConfig.getPrecision() != null && !mNumberConfig.getPrecision().isEmpty()
                    && Integer.parseInt(mNumberConfig.getPrecision()) > 0) {
                int precision = Integer.parseInt(mNumberConfig.getPrecision());
                mValue = sourceNumber.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();

            } else {
                mValue = sourceNumber.toPlainString();
            }

            if (mNumberConfig.getUnit_postion() != null && mNumberConfig.getUnit_postion().length() > 0) {
                // Any position other than "surfix" puts the unit in front. With unit "kg" as a
                // suffix, "3.14" becomes "3.14kg"; with no position at all the bare number is
                // returned.
                if (mNumberConfig.getUnit_postion().equals("surfix")) {// 后缀
                    sbNumber.append(mValue).append(mNumberConfig.getUnit_name());
                } else {// 前缀
                    sbNumber.append(mNumberConfig.getUnit_name()).append(mValue);
                }
            } else {
                return mValue;
            }
        } else {// 百分比模式
            mValue = number;
            // Works out how many decimals remain after multiplying by 100. "0.12345" has five
            // decimals, so three remain and it shows as "12.345%"; "0.5" has one, so none remain
            // and it shows as "50%".
            int precision = mValue.indexOf('.');
            // With no decimal point, precision stays at -1. For example, "3" becomes 300 and
            // prints as "300%", since a multiple of 100 loses nothing at scale -1.
            if (precision != -1) {
                String suffix = mValue.substring(precision + 1);// 小数点后数字
                int decimalCount = suffix.length();
                if (decimalCount > 2) {
                    precision = decimalCount - 2;// 乘以100后剩余的小数位数
                } else {
                    precision = 0;
                }
            }

            BigDecimal valueNumber = sourceNumber.multiply(new BigDecimal(100));
            if (mNumberConfig.getPrecision() != null && !mNumberConfig.getPrecision().isEmpty()
                    && Integer.parseInt(mNumberConfig.getPrecision()) > 0) {

                int configuredPrecision = Integer.parseInt(mNumberConfig.getPrecision());
                // A configured positive precision overrides the derived one, so with precision "1"
                // the value "0.12345" shows as "12.3%".
                number = valueNumber.setScale(configuredPrecision, BigDecimal.ROUND_HALF_UP).toPlainString();

            } else {
                number = valueNumber.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
            }
            sbNumber.append(number).append("%");
        }

        return sbNumber.toString();
    }

    @Override
    public void update(Field field) {
        super.update(field);
        // Unlike show, an empty field clears the text, so an earlier value does not remain.
        if (mField.valuesCount() != 0) {
            String mValue = ((NumberValue) mField.getValue(0)).getValue();
            String numberContent = getUnitNumber(mValue);
            mNumber.setText(numberContent);
        } else {
            mNumber.setText("");
        }
    }
}
