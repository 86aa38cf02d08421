/*
 * Keeps a link field's values in one list that addValues appends to, clearValues empties and
 * getPushables returns as the live list, not a copy. Both getPushData forms hand back the map with
 * nothing added, so link values are held but never written into pushed data.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.LinkConfiguration;
import com.jalsalio.sdk.domain.field.value.LinkValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An embed (link) field; shown nowhere on the phone.
 *
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class LinkField extends Field {

	private LinkConfiguration config;
	private List<LinkValue> values = new ArrayList<LinkValue>();

	public LinkField(String externalId) {
		super(externalId);
	}

	@Override
	public LinkConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void addValues(Object values) {
		// The argument must be a List of LinkValue; the cast is unchecked, so a wrong element type
		// is only noticed when an element is later read as a LinkValue.
		this.values.addAll((List<LinkValue>) values);
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	@Override
	public List<LinkValue> getPushables() {
		return values;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return getPushData(new HashMap<String, Object>());
	}

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
		return map;
	}
}
