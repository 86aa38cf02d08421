/*
 * Enumerates drill granularities, each with a lowercase key, a display label and a group type
 * (date, location or choice) used to find siblings.
 */
package com.bratelin.model2.dashboard.widget.drill;

public enum ExtFormat {
	// 日期
	YEAR("year", "年", "date"),
	QUARTER("quarter", "季", "date"),
	MONTH("month", "月", "date"),
	WEEK("week", "周", "date"),
	DAY("day", "日", "date"),

	// 位置
	PROVINCE("province", "省", "location"),
	CITY("city", "市", "location"),

	// 选项
	SINGLE("single", "单个选项", "choice"),
	MULTI("multi", "多选结果", "choice");

	public final String name;
	public final String value;
	public final String type;

	ExtFormat(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Matches the key field, not Enum.name(): nameOf("year") gives YEAR, and unknown or null input
	 * returns null.
	 */
	public static ExtFormat nameOf(String name) {
		for (ExtFormat extFormat : ExtFormat.values()) {
			if (extFormat.name.equals(name)) {
				return extFormat;
			}
		}
		return null;
	}
}
