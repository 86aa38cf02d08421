/*
 * Models a file-presence filter whose state lives entirely in isSet. When isSet is not NULL, both
 * push-data builders emit a field id and a query with an "em" flag: COMPLETE maps to em=false and
 * UNCOMPLETE to em=true. Every other export is inert. The FilterItem overload returns null,
 * hasValues is false, valuesToString is null, and filterParse ignores its input.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueFileValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 * @Description:APP默认值文件实体类
 * @ClassName: AppValueFileField
 */
public class AppValueFileField extends AppValueField {
	private static final long serialVersionUID = -5991121140637008119L;
	/**
	 * Read only by getSelectedValues and isChange; none of the export methods look at it.
	 */
	private AppValueFileValue values = new AppValueFileValue();

	public AppValueFileField() {
	}

	@Override
	public void setIsSet(Set isSet) {
		this.isSet = isSet;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public AppValueFileValue getSelectedValues() {
		return values;
	}

	@Override
	public boolean isChange() {
		// True when the held file value is non-empty or isSet is COMPLETE or UNCOMPLETE.
		return (values.getValue() != null && !values.getValue().equals(""))
				|| isSet != Set.NULL;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		super.addValue(value);
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		super.removeValue(value);
	}

	@Override
	public void clearValues() {
		// Resets only the completion state; the held file value is left as it was.
		isSet = Set.NULL;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(
			ArrayList<HashMap<String, Object>> array) {

		// With isSet NULL nothing is appended. For example, UNCOMPLETE with id 7 appends {field:
		// "7", query: {em: true}}.
		if (isSet != Set.NULL) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			// String.valueOf turns a null id into the text "null" instead of failing.
			data.put("field", String.valueOf(getFieldId()));
			HashMap<String, Object> queryData = new HashMap<String, Object>();
			if (isSet != Set.NULL) {
				if (isSet == Set.COMPLETE) {
					queryData.put("em", false);
				} else if (isSet == Set.UNCOMPLETE) {
					queryData.put("em", true);
				}
			}

			data.put("query", queryData);
			array.add(data);
		}
		return array;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(array);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(
			HashMap<String, Object> map) {

		if (isSet != Set.NULL) {
			map.put("field", String.valueOf(getFieldId()));
			HashMap<String, Object> queryData = new HashMap<String, Object>();
			if (isSet != Set.NULL) {
				if (isSet == Set.COMPLETE) {
					queryData.put("em", false);
				} else if (isSet == Set.UNCOMPLETE) {
					queryData.put("em", true);
				}
			}

			map.put("query", queryData);
		}
		return map;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		// Always null, so this field never contributes a FilterItem even when isSet is set.
		return null;
	}

	@Override
	public int getFieldItemCount() {
		return 0;
	}

	@Override
	public boolean hasValues() {
		return false;
	}

	@Override
	public String valuesToString() {
		return null;
	}

	@Override
	public void filterParse(String json) throws JSONException {
	}
}
