/*
 * Holds the filter state for a general date field, built on AppValueField. Two separate slots
 * exist: selectedValue is a labelled preset, and values is a free date, set as a single value, a
 * start/end pair, or a last-week/last-month choice. filterParse decides which slot a parsed query
 * lands in by whether it yields a label. getSelectedPushData exports the preset,
 * getScreeningPushData exports the free date, and hasValues and valuesToString combine both. Every
 * method that reads values calls initDate first, so the slot is recreated if it is null.
 */
package com.bratelin.model.appvalue.field;

import android.text.TextUtils;

import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:APP默认值日期实体类
 * @ClassName: AppValueDateField
 */
public class AppValueDateField extends AppValueField implements FieldItemCount {
	private static final long serialVersionUID = -9219488577460949029L;
	private List<AppValueDateValue> defaultValues = new ArrayList<>();
	/**
	 * Free date slot, possibly null until initDate runs; each setter clears it before writing, so
	 * the new input replaces what it held.
	 */
	private AppValueDateValue values = new AppValueDateValue();
	//判断改字段是为计算公式的条件值，以及默认值
	private boolean isCalculationType = false;

	/**
	 * Reassigns the slot that the field initializer already filled, leaving a fresh empty value
	 * either way.
	 */
	public AppValueDateField() {
		values = new AppValueDateValue();
	}

	@Override
	public boolean isShowConfig() {
		return true;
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
	public AppValueDateValue getValue(int index) {
		AppValueDateValue result = null;
		// An index at or past the end yields null instead of throwing.
		if (index < defaultValues.size()) {
			result = defaultValues.get(index);
		}
		return result;
	}

	@Override
	public AppValueDateValue getSelectedValues() {
		initDate();
		return values;
	}

	/**
	 * Lazily rebuilds the free slot; the accessors below depend on it to avoid dereferencing null.
	 */
	public void initDate() {
		if (values == null) {
			values = new AppValueDateValue();
		}
	}

	/**
	 * Replaces the free slot with a start/end range.
	 */
	public void setValues(String startData, String endData) {
		initDate();
		values.clearValues();
		values.setStartDate(startData);
		values.setEndDate(endData);
	}

	public void setValues(String data) {
		initDate();
		values.clearValues();
		values.setValue(data);
	}

	/**
	 * Same clear-then-set pattern as setLastMonthValue; the two differ only in the last-value
	 * string.
	 */
	public void setLastWeekValue() {
		initDate();
		values.clearValues();
		values.setLastValue("last_week");
	}

	public void setLastMonthValue() {
		initDate();
		values.clearValues();
		values.setLastValue("last_month");
	}

	@Override
	public boolean isChange() {
		initDate();
		// Reads only the free slot and isSet; a labelled preset in selectedValue does not count as
		// a change here.
		return (values.getValue() != null && !values.getValue().equals(""))
				|| isSet != Set.NULL;
	}

	/**
	 * Preset slot, null when no labelled preset is chosen; filterParse can set it or clear it.
	 */
	private AppValueDateValue selectedValue;

	public AppValueDateValue getSelectedValue() {
		return selectedValue;
	}

	/**
	 * Logs the incoming value (as JSON when non-null) before storing it.
	 */
	public void setSelectedValue(AppValueDateValue selectedValue) {
		if (selectedValue == null) {
			HBDebug.v("dev", "setSelectedValue: null");
		} else {
			HBDebug.v("dev",
					"setSelectedValue:" + JsonParser.toJson(selectedValue));
		}
		this.selectedValue = selectedValue;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		defaultValues.add((AppValueDateValue) value);
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		super.removeValue(value);
	}

	@Override
	public void clearValues() {
		initDate();
		values.clearValues();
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
		initDate();
		// Same contract as the no-argument overload: the map is filled only when the free slot has
		// push data.
		if (values.getPushData().size() != 0) {
			map.put("field", fieldId);
			map.put("query", values.getPushData());
		}
		return map;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		initDate();
		if (values.getPushData().size() == 0)
			return null;
		Filter.FilterItem filterItem = new Filter.FilterItem();
		filterItem.setField(fieldId);
		filterItem.setQuery(values.getPushData());
		return filterItem;
	}

	@Override
	public Filter.FilterItem getSelectedPushData() {
		// Exports only the preset slot and returns null when none is set, so the free slot must be
		// exported through getScreeningPushData.
		if (selectedValue != null) {
			Filter.FilterItem filterItem = new Filter.FilterItem();
			filterItem.setField(fieldId);
			filterItem.setQuery(selectedValue.getPushData());
			return filterItem;
		}

		return null;
	}

	/**
	 * 获取所有设置项的个数
	 * 
	 * @return
	 */
	@Override
	public int getFieldItemCount() {
		return defaultValues.size();
	}

	@Override
	public boolean hasValues() {
		initDate();

		// Either slot alone makes this true, e.g. a preset with no free date still counts.
		boolean valuesHas = !TextUtils.isEmpty(values.getValue());
		boolean valueHas = selectedValue != null;
		return valuesHas || valueHas;
	}

	@Override
	public String valuesToString() {
		initDate();
		StringBuffer result = new StringBuffer();
		// Builds "label", "value" or "label,value". For example, a preset labelled A plus a free
		// slot whose value is B gives "A,B"; the comma appears only when both parts are present.
		if (selectedValue != null) {
			result.append(selectedValue.getLabel());
		}

		// The free part is gated on push data, not on getValue, so a value that produces no push
		// data is left out.
		if (values.getPushData().size() != 0) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(values.getValue());
		}
		return result.toString();
	}

	/**
	 * 将Dsl解析成这个value值
	 * 
	 */
	@Override
	public void filterParse(String json) throws JSONException {
		// Ensures the free slot exists before it may be parsed into.
		initDate();
		JSONObject json_data = new JSONObject(json);
		if (!json_data.isNull("field"))
			fieldId = json_data.optString("field");

		// An empty query leaves both slots as they were.
		String query = json_data.optString("query");
		if (query != null && !query.isEmpty()) {
			// Tries the query as a preset first. If parsing yields no label, the preset slot is
			// cleared and the same query is parsed into the free slot instead.
			selectedValue = new AppValueDateValue();
			selectedValue.filterParse(json_data.optString("query"));
			if (selectedValue.getLabel() == null) {
				selectedValue = null;
				values.filterParse(json_data.optString("query"));
			}
			
			HBDebug.v("dev","date defaultValue value3:"+JsonParser.toJson(selectedValue));
		}
	}

	public boolean isCalculationType() {
		return isCalculationType;
	}

	public void setIsCalculationType(boolean isCalculateionType) {
		this.isCalculationType = isCalculateionType;
	}
}
