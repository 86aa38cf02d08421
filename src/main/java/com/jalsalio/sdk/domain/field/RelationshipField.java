/*
 * Holds a relationship field's picked items as RelationshipValue objects in one list that the add,
 * remove, count and index methods all share, alongside the default setting and the related table's
 * fields. getPushData turns that list into the related item ids stored under this field's id, so
 * the pushed form keeps only ids, never titles or table ids.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.RelationshipConfiguration;
import com.jalsalio.sdk.domain.field.value.RelationshipDefaultValue;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A field pointing at items of another table; relationship_fields are that table's fields.
 *
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class RelationshipField extends Field {

	private RelationshipConfiguration config;
	private RelationshipDefaultValue defaultSetting;
	private List<Field> relationship_fields;
	private List<RelationshipValue> values = new ArrayList<RelationshipValue>();

	public RelationshipField(String externalId) {
		super(externalId);
	}

	@Override
	public RelationshipConfiguration getConfiguration() {
		return config;
	}

	public RelationshipDefaultValue getDefaultSetting() {
		return defaultSetting;
	}

	public void setDefaultSetting(RelationshipDefaultValue defaultSetting) {
		this.defaultSetting = defaultSetting;
	}

	public List<Field> getRelationship_fields() {
		return relationship_fields;
	}

	public void setRelationship_fields(List<Field> relationship_fields) {
		this.relationship_fields = relationship_fields;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// Only a RelationshipValue is accepted; anything else, null included, throws before the
		// list is touched.
		if (!(value instanceof RelationshipValue)) {
			throw new FieldTypeMismatchException();
		}
		values.add((RelationshipValue) value);
	}

	@Override
	public void addValues(Object values) {
		// Unlike addValue there is no check here: the argument is cast to a List of
		// RelationshipValue unchecked, and a non-list fails with ClassCastException.
		this.values.addAll((List<RelationshipValue>) values);
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	@Override
	public RelationshipValue getValue(int index) {
		// Index must lie in 0 to valuesCount() minus 1, else the list throws
		// IndexOutOfBoundsException.
		return values.get(index);
	}

	@Override
	public int valuesCount() {
		return values.size();
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Removes the first element that equals value; a value that matches nothing leaves the
		// list unchanged and throws nothing.
		values.remove(value);
	}

	@Override
	public List<RelationshipValue> getPushables() {
		// Returns the live list, so changes made by the caller change this field's values.
		return values;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return getPushData(new HashMap<String, Object>());
	}

	/**
	 * The field id maps to the list of the related item ids.
	 */
	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
		// For field id 7 holding items with ids "a" and "b", the map gets "7" mapped to ["a",
		// "b"]; with no values it still gets "7" mapped to an empty list.
		ArrayList<String> itemIds = new ArrayList<String>();
		for (RelationshipValue v : values) {
			itemIds.add(v.getItemId());
		}
		map.put(String.valueOf(getFieldId()), itemIds);
		return map;
	}
}
