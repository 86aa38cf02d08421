/*
 * Models an image-presence filter driven by isSet, reusing the file field's "em" encoding:
 * COMPLETE sends em=false and UNCOMPLETE sends em=true. Unlike the file field, it also builds a
 * Filter.FilterItem, reads the state back in filterParse, and picks a display string from its
 * option list by state. getValue returns the option list itself, so changes made through it show
 * up in the count and in valuesToString.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueImageValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:APP默认值图像实体类
 * @ClassName: AppValueImageField
 */
public class AppValueImageField extends AppValueField {
	private static final long serialVersionUID = -5991121140637008119L;
	/**
	 * Option list indexed by state: entry 0 is shown for NULL or UNCOMPLETE and entry 1 for
	 * COMPLETE.
	 */
	private List<AppValueImageValue> defaultValues = new ArrayList<AppValueImageValue>();

	public AppValueImageField() {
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
	public List<AppValueImageValue> getValue() {
		return defaultValues;
	}

	@Override
	public AppValueImageValue getSelectedValues() {
		return null;
	}

	@Override
	public boolean isChange() {
		// Always false, even when isSet is COMPLETE or UNCOMPLETE.
		return false;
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
		isSet = Set.NULL;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(
			ArrayList<HashMap<String, Object>> array) {
		if (isSet != Set.NULL) {
			HashMap<String, Object> data = new HashMap<String, Object>();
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
		// Null when no completion filter is set; otherwise builds a FilterItem whose query holds
		// the same em flag as the map-based exports.
		if (isSet == Set.NULL)
			return null;
		Filter.FilterItem filterResult = new Filter.FilterItem();
		filterResult.setField(fieldId);
		HashMap<String, Object> queryData = new HashMap<String, Object>();
		if (isSet != Set.NULL) {
			if (isSet == Set.COMPLETE) {
				queryData.put("em", false);
			} else if (isSet == Set.UNCOMPLETE) {
				queryData.put("em", true);
			}
		}
		filterResult.setQuery(queryData);
		return filterResult;
	}

	@Override
	public int getFieldItemCount() {
		return defaultValues.size();
	}

	@Override
	public boolean hasValues() {
		// True only for COMPLETE; both NULL and UNCOMPLETE count as having no value.
		return isSet != Set.NULL && isSet != Set.UNCOMPLETE;
	}

	@Override
	public String valuesToString() {

		// Needs at least two options when COMPLETE and at least one otherwise, or get throws
		// IndexOutOfBoundsException.
		return isSet == Set.COMPLETE ? defaultValues.get(1).getValue()
				: defaultValues.get(0).getValue();
	}

	/**
	 * 将Dsl解析成这个value值
	 * 
	 */
	@Override
	public void filterParse(String json) throws JSONException {
		JSONObject json_data = new JSONObject(json);
		if (!json_data.isNull("field"))
			fieldId = json_data.optString("field");

		// A missing or non-object query leaves em false.
		JSONObject query = json_data.optJSONObject("query");
		boolean em = false;
		if (query != null) {
			em = query.optBoolean("em");
		}
		// Parsing always ends in a non-NULL state: em true gives UNCOMPLETE, while em false or
		// absent gives COMPLETE.
		if (!em) {
			isSet = Set.COMPLETE;
		} else {
			isSet = Set.UNCOMPLETE;
		}
	}
}
