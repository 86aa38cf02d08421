package com.bratelin.model.appvalue.value;

import android.text.TextUtils;

import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The text typed into a text filter field, or a preset of it.
 */
public class AppValueTextValue extends AbstractValue{
	private static final long serialVersionUID = -6712209341873510412L;
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * {"in": [value]}, or an empty map while the value is empty.
	 */
	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(value)) {
			List<String> values = new ArrayList<String>();
			values.add(value);
			data.put("in", values);
		}
		return data;
	}
}
