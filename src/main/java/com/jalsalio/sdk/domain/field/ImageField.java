/*
 * Holds the images of an image field as a list of ImageValue. addValue checks the type of each
 * value and addValues casts without checking. getPushData sends the images as a list of their file
 * ids under the field id.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.field.configuration.ImageConfiguration;
import com.jalsalio.sdk.domain.field.value.ImageValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @see com.jalsalio.sdk.domain.field.Field
 */
public class ImageField extends Field {

	private ImageConfiguration config;
	/**
	 * Starts empty and is only emptied by clearValues; getPushables hands out this same list, not
	 * a copy.
	 */
	private ArrayList<ImageValue> values = new ArrayList<ImageValue>();

	public ImageField(String externalId) {
		super(externalId);
	}

	@Override
	public ImageConfiguration getConfiguration() {
		return config;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		if (!(value instanceof ImageValue)) {
			throw new FieldTypeMismatchException();
		}
		values.add((ImageValue) value);
	}

	@Override
	public void addValues(Object values) {
		// The cast is unchecked: a non-List argument throws ClassCastException, and wrong element
		// types fail only when read as ImageValue.
		this.values.addAll((java.util.List<ImageValue>) values);
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	@Override
	public ImageValue getValue(int index) {
		return values.get(index);
	}

	@Override
	public int valuesCount() {
		return values.size();
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		values.remove(value);
	}

	@Override
	public ArrayList<ImageValue> getPushables() {
		return values;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		return getPushData(new HashMap<String, Object>());
	}

	/**
	 * The field id maps to the list of image file ids.
	 */
	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> map) {
		// For field id 5 with images of file id "f1" and "f2" this puts "5" → ["f1", "f2"]; with
		// no images the key maps to an empty list.
		ArrayList<String> fileIds = new ArrayList<String>();
		for (ImageValue v : values) {
			fileIds.add(v.getFileId());
		}
		map.put(String.valueOf(getFieldId()), fileIds);
		return map;
	}
}
