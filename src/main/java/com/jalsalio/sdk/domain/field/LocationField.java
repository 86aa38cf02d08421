/*
 * Holds a location field's values in a replaceable list, together with a default location and a
 * LocationConfiguration reachable through two getter/setter pairs. Values enter one at a time
 * through addValue or all at once through setValues. addValues does nothing, and both push data
 * methods return null.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.LocationConfiguration;
import com.jalsalio.sdk.domain.field.value.LocationValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationField extends Field {


	public LocationValue getDefault_setting() {
		return default_setting;
	}

	public void setDefault_setting(LocationValue default_setting) {
		this.default_setting = default_setting;
	}

	private LocationValue default_setting;

	private LocationConfiguration config;

	private List<LocationValue> values = new ArrayList<LocationValue>();

	public LocationField(String key) {
		super(key);
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// Casts without checking, so a non-LocationValue argument throws ClassCastException rather
		// than FieldTypeMismatchException. Duplicates are kept.
		values.add((LocationValue) value);
	}

	@Override
	public void addValues(Object values) {
	}

	/**
	 * Stores the caller's list itself, so later edits on either side are shared. After
	 * setValues(null), valuesCount returns 0 and getValue returns null.
	 */
	public void setValues(List<LocationValue> values) {
		this.values = values;
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	public LocationConfiguration getConfig() {
		return config;
	}

	public void setConfig(LocationConfiguration config) {
		this.config = config;
	}

	@Override
	public List<LocationValue> getPushables() {
		return values;
	}

	@Override
	public LocationValue getValue(int index) {
		return values != null ? values.get(index) : null;
	}

	/**
	 * Reads the same field as getConfig, so setConfig and setConfiguration are interchangeable.
	 */
	@Override
	public LocationConfiguration getConfiguration() {
		return this.config;
	}

	public void setConfiguration(LocationConfiguration configuration) {
		this.config = configuration;
	}

	@Override
	public int valuesCount() {
		return values != null ? values.size() : 0;
	}

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> pushData) {
		return null;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return null;
	}

}
