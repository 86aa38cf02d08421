package com.jalsalio.sdk.domain.field.configuration;

/**
 * How a calculated value is shown: display_mode "number", "percent" or "datetime", with precision
 * and a unit before ("prefix") or after ("surfix") the number.
 */
@SuppressWarnings("serial")
public class CalculationConfiguration extends AbstractConfiguration {

	private String display_mode;
	private String precision;
	private String unit_name;
	private String unit_position;

	public String getDisplayModeStr() {
		return display_mode;
	}

	public String getDisplayode() {
		return display_mode;
	}

	/**
	 * "date" for a date result, else "number".
	 */
	public String getDisplayModeType() {
		return "datetime".equals(display_mode) ? "date" : "number";
	}

	public String getPrecision() {
		return precision;
	}

	public String getUnitName() {
		return unit_name;
	}

	public String getUnitPosition() {
		return unit_position;
	}
}
