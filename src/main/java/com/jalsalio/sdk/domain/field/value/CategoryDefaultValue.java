package com.jalsalio.sdk.domain.field.value;

import java.util.List;

/**
 * Default options of a category field, by id.
 */
public class CategoryDefaultValue extends RelationshipDefaultSettingValue {

	private List<String> value;

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}
}
