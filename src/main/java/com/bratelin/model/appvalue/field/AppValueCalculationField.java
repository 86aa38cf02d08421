/*
 * Holds one range filter for a number or date field. setValues stores a from/to pair in
 * selectedvalues, and setValue keeps a chosen preset in values. addValue collects presets into
 * defaultValues, which getValue(int) and getFieldItemCount read. The push-data methods turn this
 * state into query maps or Filter.FilterItem objects keyed by fieldId, and filterParse reads such
 * a query back into selectedvalues. Every range method edits the one selectedvalues object created
 * with the field, so that object is updated in place and never replaced.
 */
package com.bratelin.model.appvalue.field;

import android.text.TextUtils;

import com.bratelin.model.appvalue.value.AppValueCalculationValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间展示字段模型计算
 * 
 */
public class AppValueCalculationField extends AppValueField {
	private static final long serialVersionUID = -9219488577460949029L;
	/**
	 * Compared with "number" in getFieldItemCount and with "date" in valuesToString. Any other
	 * value, null included, gets the number text in valuesToString.
	 */
	private String displayMode;// 模式 number/date
	private List<AppValueCalculationValue> defaultValues = new ArrayList<AppValueCalculationValue>();
	private AppValueCalculationValue selectedvalues = new AppValueCalculationValue();// 支持数字和日期
	private AppValueCalculationValue values;
	private CalculationConfiguration calculationConfiguration;

	public AppValueCalculationField() {

	}

	public AppValueCalculationField(String model) {
		this.displayMode = model;
	}

	public AppValueCalculationValue getSelectedValues() {
		return this.selectedvalues;
	}

	public AppValueCalculationValue getValue(int index) {
		// An index past the end returns null instead of throwing.
		return index < defaultValues.size() ? defaultValues.get(index) : null;
	}

	public AppValueCalculationValue getValue() {
		return this.values;
	}

	public void setValues(String from, String to) {
		// Two empty strings reset the range. Otherwise value joins the two ends with a hyphen, so
		// ("1", "5") gives "1-5" and ("", "5") gives "-5".
		if ("".equals(from) && "".equals(to)) {
			selectedvalues.setFrom("");
			selectedvalues.setTo("");
			selectedvalues.setValue("");
		} else {
			selectedvalues.setFrom(from);
			selectedvalues.setTo(to);
			selectedvalues.setValue(from + "-" + to);
		}
	}

	public CalculationConfiguration getCalculationConfiguration() {
		return calculationConfiguration;
	}

	public void setCalculationConfiguration(CalculationConfiguration calculationConfiguration) {
		this.calculationConfiguration = calculationConfiguration;
	}

	public void setValue(AppValueCalculationValue selectedValue) {
		if (selectedValue == null) {
			HBDebug.v("jeff", "setSelectedValue: null");
		} else {
			HBDebug.v("jeff", "setSelectedValue:" + JsonParser.toJson(selectedValue));
		}
		// Stored as given, null included. getSelectedPushData, hasValues and valuesToString use it
		// only when its label is non-null.
		this.values = selectedValue;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public void setIsSet(Set set) {
		this.isSet = set;
	}

	@Override
	public boolean isChange() {
		// True when a range has been entered or isSet is not NULL. hasValues instead ignores isSet
		// and also looks at the preset label and the start and end dates.
		return (selectedvalues.getValue() != null && !selectedvalues.getValue().equals("")) || isSet != Set.NULL;
	}

	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		defaultValues.add((AppValueCalculationValue) value);
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {

	}

	@Override
	public void clearValues() {
		selectedvalues.setFrom("");
		selectedvalues.setTo("");
		selectedvalues.setValue("");
		isSet = Set.NULL;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> list) {
		// The outer test lets isSet alone pass, but the inner check still needs a non-empty value,
		// so a field with only isSet set adds no entry.
		if ((selectedvalues.getValue() != null && !selectedvalues.getValue().equals("")) || isSet != Set.NULL) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("field", String.valueOf(this.getFieldId()));
			if (!TextUtils.isEmpty(selectedvalues.getValue())) {
				HashMap<String, Object> query = new HashMap<String, Object>();
				query.put("from", selectedvalues.getFrom());
				query.put("to", selectedvalues.getTo());
				// COMPLETE writes em=false and UNCOMPLETE writes em=true; with NULL no em key is
				// sent.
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
		// Both screening forms send the push data of selectedvalues itself as the query and add
		// nothing when it is empty. isSet is not included in either form.
		if (selectedvalues.getPushData().size() != 0) {
			data.put("field", fieldId);
			data.put("query", selectedvalues.getPushData());
		}
		return data;

	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem data = null;
		if (selectedvalues.getPushData().size() != 0) {
			HBDebug.v("jeff", "selectedvalues1:" + selectedvalues.getPushData());
			data = new Filter.FilterItem();
			data.setField(fieldId);
			data.setQuery(selectedvalues.getPushData());

			HBDebug.v("jeff", "selectedvalues2:" + JsonParser.toJson(selectedvalues));

		}

		return data;
	}

	@Override
	public Filter.FilterItem getSelectedPushData() {
		Filter.FilterItem data = null;
		// Uses the preset held in values, not the typed range, and only when that preset carries a
		// label.
		if (values != null && values.getLabel() != null) {
			data = new Filter.FilterItem();
			data.setField(fieldId);
			data.setQuery(values.getPushData());
			HBDebug.v("jeff", "dateItem:" + JsonParser.toJson(data));
		}
		return data;
	}

	@Override
	public int getFieldItemCount() {
		// A null mode gives 1. "number" gives the preset count, or 1 when there are no presets.
		// Any other mode gives the preset count, which can be 0.
		int count = 1;
		if (getDisplayMode() != null) {
			if (getDisplayMode().equals("number")) {
				if (defaultValues.size() > 0) {
					count = defaultValues.size();
				}
			} else {
				count = defaultValues.size();
			}
		}
		return count;
	}

	@Override
	public boolean hasValues() {
		return (values != null && values.getLabel() != null) || !TextUtils.isEmpty(selectedvalues.getTo()) || !TextUtils.isEmpty(selectedvalues.getFrom())
				|| !TextUtils.isEmpty(selectedvalues.getStartDate()) || !TextUtils.isEmpty(selectedvalues.getEndDate());
	}

	@Override
	public String valuesToString() {
		String result = "";
		// Date text is the preset label, then the start date, then " - " and the end date. The
		// label and the start date are appended with no separator between them.
		if ("date".equals(displayMode)) {
			StringBuilder formatStringBuilder = new StringBuilder();
			if (values != null && values.getLabel() != null) {
				formatStringBuilder.append(values.getLabel());
			}
			if (!TextUtils.isEmpty(selectedvalues.getStartDate())) {
				formatStringBuilder.append(selectedvalues.getStartDate());
			}
			if (!TextUtils.isEmpty(selectedvalues.getEndDate())) {
				if (formatStringBuilder.length() > 0) {
					formatStringBuilder.append(" - ");
				}
				formatStringBuilder.append(selectedvalues.getEndDate());
			}
			result = formatStringBuilder.toString();
		} else {

			StringBuilder formatStringBuilder = new StringBuilder();
			// Number text marks the two ends as minimum and maximum. From "1" and to "5" give "最小1
			// - 最大5"; only to "5" gives "最大5".
			if (!TextUtils.isEmpty(selectedvalues.getFrom())) {
				formatStringBuilder.append("最小").append(selectedvalues.getFrom());
			}
			if (!TextUtils.isEmpty(selectedvalues.getTo())) {
				if (formatStringBuilder.length() > 0) {
					formatStringBuilder.append(" - ");
				}
				formatStringBuilder.append("最大").append(selectedvalues.getTo());
			}
			result = formatStringBuilder.toString();
		}
		return result;
	}

	@Override
	public void filterParse(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// fieldId is replaced only when "field" is present and non-null. A missing "query" reaches
		// selectedvalues.filterParse as "", since optString returns an empty string in that case.
		if (!jsonObject.isNull("field")) {
			fieldId = jsonObject.optString("field");
		}
		selectedvalues.filterParse(jsonObject.optString("query"));
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

}
