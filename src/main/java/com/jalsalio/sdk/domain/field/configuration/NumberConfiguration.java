/*
 * Configuration for a number field that turns the first value into display text for a list row.
 * setView passes the raw string to getUnitNumber, which branches on display_mode. "number" rounds
 * to the configured precision, strips trailing zeros and attaches unit_name as a prefix or suffix.
 * Every other mode treats the value as a fraction, multiplies it by 100 and appends a percent
 * sign. Precision is kept as a string and parsed on each call.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;

import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings("serial")
public final class NumberConfiguration extends AbstractConfiguration {

	public enum Type {

		NUMBER, MONEY, PERCENT;
	}

	/**
	 * 显示类型
	 */
	public static final String DISPLAY_MODE_NUMBER = "number";
	public static final String DISPLAY_MODE_MONEY = "money";
	public static final String DISPLAY_MODE_PERCENT = "percent";

	/**
	 *	 单位位置标志
	 */
	public static final String UNIT_POSITION_PREFIX = "prefix";
	public static final String UNIT_POSITION_SURFIX = "surfix";

	private String sub_type;
	/**
	 * 	显示类型
	 */
	private String display_mode; // 显示类型
	/**
	 * 	精度
	 */
	private String precision = "";// 小数点精度
	/**
	 * 	单位
	 */
	private String unit_name = ""; // 单位
	/**
	 * 	单位位置
	 */
	private String unit_position = ""; // 前缀或后缀

	public void setDisplay_mode(String displayMode) {
		this.display_mode = displayMode;
	}

	/**
	 * Parsed later with Integer.parseInt, so it must be empty or an integer string; zero or a
	 * negative number means no fixed precision.
	 */
	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public void setUnit_name(String unitName) {
		this.unit_name = unitName;
	}

	public void setUnit_position(String unitPosition) {
		this.unit_position = unitPosition;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String subType) {
		sub_type = subType;
	}

	public String getDisplay_mode() {

		return display_mode;
	}

	public String getPrecision() {

		return precision;
	}

	public String getUnit_name() {

		return unit_name;
	}

	public String getUnit_postion() {

		return unit_position;
	}

	@Override
	public void setView(AbstractConfiguration configuration, List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {

		if (valueList == null || valueList.size() == 0) {
			return;
		}

		boolean isEmpty = (valueList.size() == 0);

		// 一行显示一个数值
		StringBuilder sb = new StringBuilder();
		if (!isEmpty) {
			String value = ((NumberValue) valueList.get(0)).getValue();
			String unitNumber = getUnitNumber(this, value);
			if (unitNumber != null) {
				sb.append(unitNumber);
			}
		}

		// A null or empty value leaves the text empty.
		itemViewHolder.mTvContent.setText(sb.toString());
	}


	private String getUnitNumber(NumberConfiguration numberConfig, String value){

		String resultValue = null;
		if(value == null || value.isEmpty()){
			return resultValue;
		}

		StringBuffer valueResult = new StringBuffer();
		int precision = -1; 	// 精度
		// Parsed before branching, so a non-numeric value throws NumberFormatException in every
		// mode.
		BigDecimal bigDecimal = new BigDecimal(value);
		if(numberConfig.getDisplay_mode().equals(NumberConfiguration.DISPLAY_MODE_NUMBER)){

			// Example with precision 2: "3.14159" rounds to 3.14, and "2.50" becomes 2.5 after
			// stripping zeros; toPlainString keeps "100" from printing as 1E+2.
			if(numberConfig.getPrecision() != null && !numberConfig.getPrecision().isEmpty() && Integer.parseInt(numberConfig.getPrecision()) > 0) {
				precision = Integer.parseInt(numberConfig.getPrecision());
				resultValue  = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
			} else {
				resultValue  = bigDecimal.stripTrailingZeros().toPlainString();
			}

			// With no unit position, the bare number is returned and unit_name is ignored.
			// "surfix" appends the unit, and any other value, "prefix" included, puts it first, so
			// "2.5" with "kg" gives "2.5kg" or "kg2.5".
			if(numberConfig.getUnit_postion() != null && numberConfig.getUnit_postion().length() > 0){
				if(numberConfig.getUnit_postion().equals(NumberConfiguration.UNIT_POSITION_SURFIX)){
					valueResult.append(resultValue).append(numberConfig.getUnit_name());
				} else {
					valueResult.append(numberConfig.getUnit_name()).append(resultValue);
				}
			} else {
				return resultValue;
			}

		} else {
			resultValue = value;
			// The default precision is the value's decimal count minus 2, since multiplying by 100
			// moves the point two places: "0.12345" gives 3 and 12.345%, and "0.5" gives 0 and
			// 50%. A value without a point keeps -1, which rounds to tens, and a multiple of 100
			// needs no rounding there, so "3" shows as 300%.
			int i = resultValue.indexOf('.');
			if (i != -1) {
				int length = resultValue.substring(i + 1).length();
				precision = length > 2 ? length - 2 : 0;
			}
			BigDecimal percentBigDecimal = bigDecimal.multiply(new BigDecimal(100));
            // A configured precision takes priority and zeros are not stripped, so "0.5" with
            // precision 2 shows as 50.00%.
            if(numberConfig.getPrecision() != null && !numberConfig.getPrecision().isEmpty() && Integer.parseInt(numberConfig.getPrecision()) > 0) {
                precision = Integer.parseInt(numberConfig.getPrecision());
                resultValue  = percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
            } else {
                resultValue  = percentBigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
            }

            valueResult.append(resultValue).append("%");
		}

		resultValue = valueResult.toString();

		return resultValue;
	}
}
