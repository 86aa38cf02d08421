/*
 * Wraps a calculated result kept as a string and pushes it as "value"; equals and hashCode compare
 * only that string, with null equal to null.
 */
package com.jalsalio.sdk.domain.field.value;

import java.util.HashMap;

public class CalculationValue extends AbstractValue {

	private String value;

	public CalculationValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		data.put("value", value);
		return data;
	}

	@Override
	public boolean equals(Object object) {
		// Two values with text "3.50" are equal, but "3.50" and "3.5" are not, since the text is
		// compared, not the number.
		return object instanceof CalculationValue && (value == null ? ((CalculationValue) object).value == null
				: value.equals(((CalculationValue) object).value));
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}
}
