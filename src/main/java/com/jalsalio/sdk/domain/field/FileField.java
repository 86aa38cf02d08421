/*
 * Keeps a file field's attachment values in an ordered list and turns them into a push payload: a
 * map from the field id, as text, to a list of file ids. validateValue converts incoming
 * FileValue, File, integer, numeric string and ChatAttachment arguments before add and remove.
 * addValues skips that conversion and appends a list as given. getPushables returns the same list
 * instance, so changes made through it appear in later payloads.
 */
package com.jalsalio.sdk.domain.field;

import com.bratelin.model2.ChatAttachment;
import com.jalsalio.sdk.domain.File;
import com.jalsalio.sdk.domain.field.configuration.AbstractConfiguration;
import com.jalsalio.sdk.domain.field.configuration.FileConfiguration;
import com.jalsalio.sdk.domain.field.value.FileValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Field dedicated for manipulating field of type File.
 */
@SuppressWarnings("unused")
public final class FileField extends Field {

	// **********************************************************************************************
	//
	// Public properties
	//
	// **********************************************************************************************

	private final FileConfiguration config = null;
	/**
	 * Final and created with the object, so clearValues empties it in place and every caller sees
	 * the same list.
	 */
	private final List<FileValue> values = new ArrayList<FileValue>();
	private FileDefaultValue default_setting;

	public static class FileDefaultValue implements Serializable {
		public FileDefaultValue() {
		}

		private ArrayList<String> value = new ArrayList<String>();
	}

	public FileDefaultValue getDefault_setting() {
		return default_setting;
	}

	public void setDefault_setting(FileDefaultValue default_setting) {
		this.default_setting = default_setting;
	}

	// **********************************************************************************************
	//
	// Constructors
	//
	// **********************************************************************************************

	public FileField(String externalId) {
		super(externalId);
	}

	// **********************************************************************************************
	//
	// Public methods
	//
	// **********************************************************************************************

	@Override
	public AbstractConfiguration getConfiguration() {
		return config;
	}

	/**
	 * The duplicate check uses FileValue.equals, whereas removeValue matches on getFileId.
	 */
	public void addValue(Object value) throws FieldTypeMismatchException {
		FileValue validatedValue = validateValue(value);
		if (values != null && !values.contains(validatedValue)) {
			values.add(validatedValue);
		}
	}

	/**
	 * Unchecked cast: a non-List argument throws ClassCastException. Elements are appended without
	 * conversion or duplicate checks.
	 */
	@Override
	public void addValues(Object values) {
		this.values.addAll((List<FileValue>) values);
	}

	@Override
	public List<FileValue> getPushables() {
		return values;
	}

	/**
	 * An index outside 0..valuesCount()-1 throws IndexOutOfBoundsException from the list.
	 */
	@Override
	public FileValue getValue(int index) {
		return values != null ? values.get(index) : null;
	}

	public int valuesCount() {
		return values != null ? values.size() : 0;
	}

	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> pushData = new HashMap<String, Object>();
		return getPushData(pushData);
	}

	/**
	 * Adds one entry keyed by the field id in decimal. For example, field 42 holding files 7 and 9
	 * adds "42" -> [7, 9], and an empty field still adds "42" -> []. Existing entries are kept,
	 * and the same map is returned, so several fields can fill one payload.
	 */
	public HashMap<String, Object> getPushData(HashMap<String, Object> pushData) {
		ArrayList<Long> selectedArray = new ArrayList<Long>();
		for (FileValue value : values) {
			selectedArray.add(value.getValue().getFileId());
		}
		pushData.put(String.valueOf(getFieldId()), selectedArray);
		return pushData;
	}

	/**
	 * Removes only the first value with a matching file id. The break stops the loop before
	 * removal shifts the indexes. The argument is converted as addValue converts it.
	 */
	public void removeValue(Object value) throws FieldTypeMismatchException {
		FileValue validatedValue = validateValue(value);
		for (int i = 0; i < valuesCount(); i++) {
			if (values.get(i).getFileId().equals(validatedValue.getFileId())) {
				values.remove(i);
				break;
			}
		}
	}

	@Override
	public void clearValues() {
		values.clear();
	}

	// **********************************************************************************************
	//
	// Helper methods
	//
	// **********************************************************************************************

	private FileValue validateValue(Object sourceValue) throws FieldTypeMismatchException {
		FileValue result;
		if (sourceValue instanceof FileValue) {
			result = (FileValue) sourceValue;
		}
		else if (sourceValue instanceof File) {
			result = new FileValue((File) sourceValue);
		}
		else if (sourceValue instanceof Integer) {
			result = new FileValue(((Integer) sourceValue).longValue());
		}
		else if (sourceValue instanceof String) {
			result = new FileValue(Long.valueOf((String) sourceValue).longValue());
		}
		else if (sourceValue instanceof Long) {
			result = new FileValue(((Long) sourceValue).longValue());
		}
		else if (sourceValue instanceof ChatAttachment) {
			result = new FileValue((ChatAttachment) sourceValue);
		}
		else {
			throw new FieldTypeMismatchException();
		}
		return result;
	}
}
