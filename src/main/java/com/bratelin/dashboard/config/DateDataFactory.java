/*
 * Gives the fixed set of date-range choices as a list, one entry per DateType constant in
 * declaration order, from TODAY through CUSTOM.
 */
package com.bratelin.dashboard.config;

import java.util.Arrays;
import java.util.List;

public class DateDataFactory {
	private DateDataFactory(){}
	public static List<DateType> generateDates() {
		// Arrays.asList returns a fixed-size list backed by the values() array, so add or remove
		// throws UnsupportedOperationException.
		return Arrays.asList(DateType.values());
	}

	public enum DateType {
		TODAY("今天"),
		CUR_WEEK("本周"),
		CUR_MONTH("本月"),
		CUR_QUARTER("本季度"),
		CUR_YEAR("今年"),
		YESTERDAY("昨天"),
		LAST_WEEK("上周"),
		LAST_MONTH("上月"),
		LAST_QUARTER("上季度"),
		LAST_YEAR("去年"),
		TOMORROW("明天"),
		NEXT_WEEK("下周"),
		NEXT_MONTH("下月"),
		NEXT_QUARTER("下季度"),
		NEXT_YEAR("明年"),
		LAST_7_DAYS("过去7天"),
		NEXT_7_DAYS("未来7天"),
		LAST_30_DAYS("过去30天"),
		NEXT_30_DAYS("未来30天"),
		CUSTOM("自定义时间"),
		;

		/**
		 * Holds the display label; Enum.name() still returns the constant's identifier, such as
		 * "TODAY".
		 */
		public final String name;

		private DateType(String name) {
			this.name = name;
		}
	}
}
