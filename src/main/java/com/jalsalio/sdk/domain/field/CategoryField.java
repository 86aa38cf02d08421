/*
 * Holds the options chosen in a category field as a list of CategoryValue, together with its
 * configuration and default setting. Values come in through addValue, which checks their type, or
 * addValues, which does not. getPushData turns the list into the field-id-to-option-ids entry of
 * the push map, and getFieldViewHolder asks the base class for the category row view.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.configuration.CategoryConfiguration;
import com.jalsalio.sdk.domain.field.value.CategoryDefaultValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class CategoryField extends Field {

	private CategoryConfiguration config;
	private CategoryDefaultValue defaultSetting;
	private List<Integer> range;
	/**
	 * Starts empty and is only emptied by clearValues, never set to null, so the loops below
	 * always have a list to run over.
	 */
	private List<CategoryValue> values = new ArrayList<CategoryValue>();

	public CategoryField(String externalId) {
		super(externalId);
	}

	public CategoryConfiguration getConfig() {
		return config;
	}

	public void setConfig(CategoryConfiguration config) {
		this.config = config;
	}

	@Override
	public CategoryConfiguration getConfiguration() {
		return config;
	}

	public CategoryDefaultValue getDefaultSetting() {
		return defaultSetting;
	}

	public void setDefaultSetting(CategoryDefaultValue defaultSetting) {
		this.defaultSetting = defaultSetting;
	}

	public List<Integer> getRange() {
		return range;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// A null value fails instanceof too, so it throws instead of being stored.
		if (!(value instanceof CategoryValue)) {
			throw new FieldTypeMismatchException();
		}
		values.add((CategoryValue) value);
	}

	@Override
	public void addValues(Object values) {
		// The cast is unchecked: a non-List argument throws ClassCastException here, while a list
		// holding other element types is accepted and fails only when an element is later read as
		// CategoryValue.
		this.values.addAll((List<CategoryValue>) values);
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	@Override
	public CategoryValue getValue(int index) {
		return values.get(index);
	}

	@Override
	public int valuesCount() {
		return values.size();
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Removal uses equals on the list and does no type check; a value that is not present
		// leaves the list as it is.
		values.remove(value);
	}

	@Override
	public List<CategoryValue> getPushables() {
		// Returns the field's own list, so changes the caller makes to it change the field.
		return values;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return getPushData(new HashMap<String, Object>());
	}

	/**
	 * The field id maps to the list of the chosen option ids.
	 */
	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
		// For field id 12 with options of id 3 and 7 this puts "12" → [3, 7]. With no values the
		// key is still written, with an empty list, and it replaces any entry the caller's map
		// already had under that key.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (CategoryValue v : values) {
			ids.add(v.getId());
		}
		map.put(String.valueOf(getFieldId()), ids);
		return map;
	}

	@Override
	public RichListItemViewHolder getFieldViewHolder(Context context) {
		return getTypeViewHolder(context, Type.category);
	}
}
