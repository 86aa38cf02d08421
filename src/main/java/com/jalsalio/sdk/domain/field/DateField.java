/*
 * Holds the values of a date field as a list of DateValue, together with its configuration,
 * default setting and range. addValue checks the type of each value; addValues casts without
 * checking. getPushData writes the field's entry into the push map from each value's own push
 * data, and getFieldViewHolder asks the base class for the date row view.
 */
package com.jalsalio.sdk.domain.field;

import android.content.Context;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.configuration.DateConfiguration;
import com.jalsalio.sdk.domain.field.range.DateRange;
import com.jalsalio.sdk.domain.field.value.DateValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class DateField extends Field {

	private DateConfiguration config;
	private DateValue defaultSetting;
	private DateRange range;
	/**
	 * Starts empty and is only emptied by clearValues, never set to null.
	 */
	private List<DateValue> values = new ArrayList<DateValue>();

	public DateField(String externalId) {
		super(externalId);
	}

	public DateConfiguration getConfig() {
		return config;
	}

	public void setConfig(DateConfiguration config) {
		this.config = config;
	}

	@Override
	public DateConfiguration getConfiguration() {
		return config;
	}

	public DateValue getDefaultSetting() {
		return defaultSetting;
	}

	public void setDefaultSetting(DateValue defaultSetting) {
		this.defaultSetting = defaultSetting;
	}

	public DateRange getRange() {
		return range;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// A null value fails instanceof too, so it throws.
		if (!(value instanceof DateValue)) {
			throw new FieldTypeMismatchException();
		}
		values.add((DateValue) value);
	}

	@Override
	public void addValues(Object values) {
		// The cast is unchecked: a non-List argument throws ClassCastException, and wrong element
		// types surface only when an element is read as DateValue.
		this.values.addAll((List<DateValue>) values);
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	@Override
	public DateValue getValue(int index) {
		return values.get(index);
	}

	@Override
	public int valuesCount() {
		return values.size();
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Removal uses equals and does no type check; a value that is not present leaves the list
		// as it is.
		values.remove(value);
	}

	@Override
	public List<DateValue> getPushables() {
		// Returns the field's own list, not a copy.
		return values;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return getPushData(new HashMap<String, Object>());
	}

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
		// Every pass writes under the same key, so with two values only the second's push data
		// remains; with no values the map gets no entry for this field.
		for (DateValue v : values) {
			map.put(String.valueOf(getFieldId()), v.getPushData());
		}
		return map;
	}

	@Override
	public RichListItemViewHolder getFieldViewHolder(Context context) {
		return getTypeViewHolder(context, Type.date);
	}
}
