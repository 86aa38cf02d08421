/*
 * Holds the filter state for a creation-time style date field, built on the shared AppValueField
 * base. The constructor seeds a fixed list of preset date options, and one separate
 * AppValueDateValue records the current choice. isChange, hasValues, valuesToString and both
 * screening exports read only that choice. The presets are served through getValue and
 * getDateDefaultValues. filterParse reads a DSL JSON string back into the field id and the choice,
 * so exports after a parse reflect the parsed query.
 */
package com.bratelin.model.appvalue.field;

import android.text.TextUtils;

import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:APP默认值创建时间实体类
 * @ClassName: AppValueCreatedOnField
 */
public class AppValueCreatedOnField extends AppValueField implements
		FieldItemCount {
	private static final long serialVersionUID = -9219488577460949029L;
	/**
	 * Preset options offered for this field; getFieldItemCount reports its size, so every addValue
	 * grows the count.
	 */
	private List<AppValueDateValue> defaultValues = new ArrayList<AppValueDateValue>();
	/**
	 * The single current choice; clearValues empties it in place rather than replacing the object,
	 * so references handed out by getSelectedValues stay live.
	 */
	private AppValueDateValue value = new AppValueDateValue();

	/**
	 * Seeds four presets in order: one with last value "last_week", one with "last_month", and two
	 * left blank. Callers indexing getValue(int) rely on this order, e.g. index 1 is the
	 * "last_month" entry.
	 */
	public AppValueCreatedOnField() {
		// 默认值
		AppValueDateValue oneMonth = new AppValueDateValue();
		oneMonth.setLastValue("last_week");

		AppValueDateValue threeMonths = new AppValueDateValue();
		threeMonths.setLastValue("last_month");

		defaultValues.add(oneMonth);
		defaultValues.add(threeMonths);
		defaultValues.add(new AppValueDateValue());
		defaultValues.add(new AppValueDateValue());
	}

	@Override
	public boolean isShowConfig() {
		return false;
	}

	@Override
	public List<AppValueDateValue> getDateDefaultValues() {
		return defaultValues;
	}

	@Override
	public Object getValue() {
		return defaultValues;
	}

	@Override
	public Object getValue(int index) {
		return defaultValues.get(index);
	}

	@Override
	public AppValueDateValue getSelectedValues() {
		return value;
	}

	@Override
	public boolean isChange() {
		// True when the choice has a non-empty value or the isSet state has moved off NULL; either
		// alone is enough.
		return (value.getValue() != null && !value.getValue().equals(""))
				|| isSet != Set.NULL;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// The unchecked cast means any argument that is not an AppValueDateValue fails with
		// ClassCastException instead of FieldTypeMismatchException.
		defaultValues.add((AppValueDateValue) value);
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		super.removeValue(value);
	}

	@Override
	public void clearValues() {
		// Only the current choice is cleared; the preset list keeps all its entries.
		value.clearValues();
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(
			ArrayList<HashMap<String, Object>> array) {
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
		// The caller's map is filled only when the choice produces push data; otherwise it comes
		// back untouched, so an empty map means no filter.
		if (value.getPushData().size() != 0) {
			map.put("field", fieldId);
			map.put("query", value.getPushData());
		}
		return map;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		// Null here tells the caller to leave this field out of the filter.
		if (value.getPushData().size() == 0)
			return null;
		Filter.FilterItem filterItem = new Filter.FilterItem();
		filterItem.setField(fieldId);
		filterItem.setQuery(value.getPushData());
		return filterItem;
	}

	/**
	 * 获取所有设置项的个数
	 * 
	 * @return
	 */
	@Override
	public int getFieldItemCount() {
		// Four right after construction, plus one per addValue call.
		return defaultValues.size();
	}

	@Override
	public boolean hasValues() {
		return !TextUtils.isEmpty(value.getValue());
	}

	@Override
	public String valuesToString() {
		return value.getValue();
	}

	/**
	 * 将Dsl解析成这个value值
	 * 
	 */
	@Override
	public void filterParse(String json) throws JSONException {
		JSONObject json_data = new JSONObject(json);
		// A null or missing "field" keeps the current fieldId; the "query" text is handed to the
		// choice to parse.
		if (!json_data.isNull("field"))
			fieldId = json_data.optString("field");
		value.filterParse(json_data.optString("query"));
	}
}
