/*
 * Formats a double without a trailing ".0" when it has no fraction, so 3.0 gives "3" and 3.5 gives
 * "3.5".
 */
package com.bratelin.tools;

public class DoubleNumUtil {
	public static String getCleanStringValue(double value) {
		return isInteger(value) ? (int) value + "" : value + "";
	}

	/**
	 * 判断double是整数还是小数
	 */
	public static boolean isInteger(double value) {
		return (value % 1.0 == 0);
	}
}
