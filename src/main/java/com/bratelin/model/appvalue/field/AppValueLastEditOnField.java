/*
 * Holds a "last edited" date filter with four preset date entries and one separate selected date
 * range. The presets are built in the constructor and are only read through getDateDefaultValues.
 * setValues and clearValues change only the selected range, which isChange reads. Every output
 * method returns its input unchanged, null, false or zero, so this field adds nothing to view or
 * screening data.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueDateValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 筛选最后更新时间
 */
public class AppValueLastEditOnField extends AppValueField {
	private static final long serialVersionUID = -9219488577460949029L;
	/**
	 * Fixed presets: "last_week", then "last_month", then two blank entries.
	 */
	private List<AppValueDateValue> defaultValues = new ArrayList<AppValueDateValue>();
	/**
	 * The selected range; it is created once and reused, never replaced.
	 */
	private AppValueDateValue values = new AppValueDateValue();

	public AppValueLastEditOnField() {
		AppValueDateValue startValue = new AppValueDateValue();
		startValue.setLastValue("last_week");
		AppValueDateValue endValue = new AppValueDateValue();
		endValue.setLastValue("last_month");
		defaultValues.add(startValue);
		defaultValues.add(endValue);
		defaultValues.add(new AppValueDateValue());
		defaultValues.add(new AppValueDateValue());
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public AppValueDateValue getSelectedValues() {
		return values;
	}

	@Override
	public List<AppValueDateValue> getDateDefaultValues() {
		return defaultValues;
	}

	@Override
	public void setIsSet(AppValueField.Set isSet) {
		this.isSet = isSet;
	}

	public void setValues(String start, String end) {
		// Clears the range first so that nothing from an earlier selection carries over.
		values.clearValues();
		values.setStartDate(start);
		values.setEndDate(end);
	}

	@Override
	public boolean isShowConfig() {
		return false;
	}

	@Override
	public boolean isChange() {
		// Depends only on the selected range's value, not on isSet.
		return values.getValue() != null && !values.getValue().equals("");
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
		// isSet is not reset here.
		values.clearValues();
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> viewField) {
		// Passes the caller's list through without adding an entry.
		return viewField;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> push = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(push);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push) {
		return push;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		return null;
	}

	@Override
	public int getFieldItemCount() {
		return 0;
	}

	@Override
	public boolean hasValues() {
		// Always false, whatever range is selected.
		return false;
	}

	@Override
	public String valuesToString() {
		return null;
	}

	@Override
	public void filterParse(String js) throws JSONException {

	}
}
