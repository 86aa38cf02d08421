/*
 * Wraps a text field's string and pushes it under "value"; equals and hashCode compare only that
 * string.
 */
package com.jalsalio.sdk.domain.field.value;

import java.util.HashMap;

public class TextValue extends AbstractValue {

	private String value;

	public TextValue(String value) {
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
		// Null equals only null: a value of null and a value of "" are not equal.
		return object instanceof TextValue && (value == null ? ((TextValue) object).value == null
				: value.equals(((TextValue) object).value));
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}
}
