/*
 * Backs a category choice field: values holds the options and selectedValues the chosen ones, and
 * the constructor creates both lists empty. addValue adds options, filterParse adds choices by
 * matching ids against the options, removeValue removes choices, and clearValues drops every
 * choice and resets isSet. The push-data methods send the chosen ids under "in": as strings in
 * view queries and as integers in screening data. Only view queries carry the "em" flag.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueCategoryValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppValueCategoryField extends AppValueField {
	private static final long serialVersionUID = 8973618114418288336L;
	private List<AppValueCategoryValue> values;
	private List<AppValueCategoryValue> selectedValues;

	public AppValueCategoryField() {
		values = new ArrayList<AppValueCategoryValue>();
		selectedValues = new ArrayList<AppValueCategoryValue>();
	}

	public void setValues(List<AppValueCategoryValue> values) {
		this.values = values;
	}

	public List<AppValueCategoryValue> getSelectedValues() {
		return this.selectedValues;
	}

	public List<AppValueCategoryValue> getValue() {
		return this.values;
	}

	@Override
	public void setIsSet(Set set) {
		this.isSet = set;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public boolean isChange() {
		return selectedValues.size() > 0 || isSet != Set.NULL;
	}

	@Override
	public AppValueCategoryValue getValue(int index) {
		// Only a null list returns null. The index is passed unchecked to List.get.
		return values != null ? values.get(index) : null;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// A value that is not a category value throws FieldTypeMismatchException before anything
		// changes. A new option is appended once, judged by equals, and a COMPLETE isSet is reset
		// to NULL while UNCOMPLETE is kept.
		AppValueCategoryValue v = validateValue(value);
		if (values != null) {
			if (!values.contains(v)) {
				values.add(v);
				if (isSet == Set.COMPLETE) {
					isSet = Set.NULL;
				}
			}
		}
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Removes from selectedValues, not from the options in values. A value that is not
		// selected is ignored.
		AppValueCategoryValue v = validateValue(value);
		if (selectedValues != null && selectedValues.contains(v)) {
			selectedValues.remove(v);
		}
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> list) {
		// With no choice nothing is added, even when isSet is set.
		if (selectedValues.size() > 0) {// 默认值不放在查询
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("field", String.valueOf(this.getFieldId()));
			HashMap<String, Object> query = new HashMap<String, Object>();
			ArrayList<String> selectedIds = new ArrayList<String>();
			for (AppValueCategoryValue appValueCategoryValue : selectedValues) {
				selectedIds.add(String.valueOf(appValueCategoryValue.getId()));
			}
			query.put("in", selectedIds);
			if (isSet != Set.NULL) {
				if (isSet == Set.COMPLETE) {
					query.put("em", false);
				} else if (isSet == Set.UNCOMPLETE) {
					query.put("em", true);
				}
			}
			map.put("query", query);
			list.add(map);
		}
		return list;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(list);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> data) {

		// No "em" flag is added here, so isSet never reaches screening data. With no choice the
		// map is returned untouched.
		if (selectedValues.size() != 0) {
			List<Integer> ids = new ArrayList<Integer>();

			for (AppValueCategoryValue appValueCategoryValue : selectedValues) {
				ids.add(appValueCategoryValue.getId());
			}
			HashMap<String, Object> query = new HashMap<String, Object>();
			query.put("in", ids);
			data.put("field", fieldId);
			data.put("query", query);
		}

		return data;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem data = null;
		if (selectedValues.size() != 0) {
			data = new Filter.FilterItem();
			List<Integer> ids = new ArrayList<Integer>();
			for (AppValueCategoryValue appValueCategoryValue : selectedValues) {
				ids.add(appValueCategoryValue.getId());
			}
			HashMap<String, Object> query = new HashMap<String, Object>();
			query.put("in", ids);
			data.setField(fieldId);
			data.setQuery(query);
		}
		return data;
	}

	@Override
	public void clearValues() {
		selectedValues.clear();
		isSet = Set.NULL;
	}

	/**
	 * 验证这个值是否可以加入到Category字段中
	 */
	private AppValueCategoryValue validateValue(Object value) throws FieldTypeMismatchException {
		if (!(value instanceof AppValueCategoryValue)) {
			throw new FieldTypeMismatchException();
		}

		return (AppValueCategoryValue) value;
	}

	@Override
	public int getFieldItemCount() {
		// Counts the options, not the choices. values must be non-null here, since setValues can
		// replace it with any list.
		return values.size();
	}

	@Override
	public boolean hasValues() {
		return selectedValues.size() > 0;
	}

	@Override
	public String valuesToString() {
		StringBuilder builder = new StringBuilder();
		// Texts are joined with commas and the trailing comma is cut: "A" and "B" build "A,B," and
		// then "A,B". With no choice the result is "".
		for (int i = 0; i < selectedValues.size(); i++) {
			AppValueCategoryValue value = selectedValues.get(i);
			builder.append(value.getText()).append(",");
		}
		if (builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}

	@Override
	public void filterParse(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		if (!jsonObject.isNull("field")) {
			fieldId = jsonObject.optString("field");
		}
		JSONObject queryObject = jsonObject.optJSONObject("query");
		JSONArray queryArray = null;
		if (queryObject != null) {
			queryArray = queryObject.optJSONArray("in");
		}
		if (queryArray != null) {
			for (int i = 0; i < queryArray.length(); i++) {
				int id = queryArray.optInt(i);
				// Each id is matched against the options, so values must be filled before parsing.
				// contains keeps a choice from being added twice, and optInt reads a non-numeric
				// entry as 0.
				for (AppValueCategoryValue value : values) {
					if (value.getId() == id) {
						if (!selectedValues.contains(value)) {
							selectedValues.add(value);
						}
					}
				}
			}
		}
	}
}
