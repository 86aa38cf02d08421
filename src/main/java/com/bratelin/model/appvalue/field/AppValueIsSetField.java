/*
 * Holds a three-state "is set" filter field whose candidate entries each carry a label, a boolean
 * value and a selected flag. Two pieces of state drive output: isSet feeds getViewPushData and the
 * map form of getScreeningPushData, while the entries' selected flags feed getSelectedValue,
 * hasSelectedValue and the Filter.FilterItem form. filterParse rebuilds only the selected flags
 * from a server query and leaves isSet unchanged. clearValues resets both. Every output writes the
 * same {"field", "query":{"em"}} shape.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueImageValue;
import com.bratelin.model.appvalue.value.AppValueSetValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选字段 复选值
 */

public class AppValueIsSetField extends AppValueField {
	private static final long serialVersionUID = -5991121140637008119L;
	/**
	 * Candidate entries in insertion order; addValue appends to it, and clearValues only unmarks
	 * the entries and never removes them.
	 */
	private List<AppValueSetValue> defaultValues = new ArrayList<AppValueSetValue>(2);

	/**
	 * 由于复选只有3种状态 此处用Set
	 */
	@Override
	public void setIsSet(AppValueField.Set isSet) {
		this.isSet = isSet;
	}

	/**
	 * 返回第position个AppValueSetValue ps:position默认从0开始
	 */
	@Override
	public AppValueSetValue getValue(int position) {
		// Positions at or beyond the size return null instead of throwing.
		return position < this.defaultValues.size() ? this.defaultValues.get(position) : null;
	}

	@Override
	public List<AppValueSetValue> getValue() {
		return defaultValues;
	}

	@Override
	public AppValueImageValue getSelectedValues() {
		return null;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public boolean isChange() {
		return false;
	}

	/**
	 * value: AppValueSetValue
	 */
	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// Any other type fails the cast with ClassCastException, and an equal entry added twice is
		// stored twice.
		defaultValues.add((AppValueSetValue) value);
	}

	/**
	 * Stops at the first entry whose selected flag is set; an empty list gives false.
	 */
	public boolean hasSelectedValue() {
		boolean result = false;
		if (!defaultValues.isEmpty()) {
			for (int i = 0; i < defaultValues.size(); i++) {
				if (defaultValues.get(i).isHasSelected()) {
					return true;
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Gives the label of the first selected entry, or null when nothing is selected.
	 */
	public String getSelectedValueTitle() {
		String result = null;
		for (int i = 0; i < defaultValues.size(); i++) {
			if (defaultValues.get(i).isHasSelected()) {
				result = defaultValues.get(i).getLabel();
				break;
			}
		}
		return result;
	}

	/**
	 * 返回第一个选中项的值，没有选中项时返回 false
	 */
	public boolean getSelectedValue() {
		// A false result is ambiguous: the first selected entry's value may be false, or nothing
		// is selected, so check hasSelectedValue first.
		boolean result = false;
		for (int i = 0; i < defaultValues.size(); i++) {
			if (defaultValues.get(i).isHasSelected()) {
				result = defaultValues.get(i).getValue();
				break;
			}
		}
		return result;
	}

	/**
	 * value: AppValueSetValue
	 */
	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Delegates to AppValueField; defaultValues is not changed here.
		super.removeValue(value);
	}

	@Override
	public void clearValues() {
		// Resets isSet and the selected flags on defaultValues.
		this.isSet = AppValueField.Set.NULL;
		for (int i = 0; i < defaultValues.size(); i++) {
			defaultValues.get(i).setHasSelected(false);
		}
	}

	/**
	 * 根据是否已经填写来获取视图配置
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> viewField) {
		// COMPLETE maps to "em": false (filled in) and UNCOMPLETE to "em": true (not filled in).
		if (isSet != AppValueField.Set.NULL) {// 如果当前字段有操作
			// query:{"em"}
			HashMap<String, Object> push = new HashMap<String, Object>();
			push.put("field", String.valueOf(this.getFieldId()));
			HashMap<String, Object> query = new HashMap<String, Object>();
			if (this.isSet == AppValueField.Set.COMPLETE) {
				query.put("em", false);
			} else if (this.isSet == AppValueField.Set.UNCOMPLETE) {
				query.put("em", true);
			}
			push.put("query", query);
			// Appends to the caller's list and returns that same list, so several fields can add
			// to one view configuration.
			viewField.add(push);
		}
		return viewField;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> push = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(push);
	}

	/**
	 * 筛选时,当前是否有值
	 */
	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push) {
		// Writes into the caller's map and replaces any existing "field" and "query" keys; when
		// isSet is NULL the map comes back unchanged.
		if (isSet != AppValueField.Set.NULL) {// 如果当前字段有操作
			// query:{"em"}
			push.put("field", String.valueOf(this.getFieldId()));

			HashMap<String, Object> query = new HashMap<String, Object>();
			if (this.isSet == AppValueField.Set.COMPLETE) {
				query.put("em", false);
			} else if (this.isSet == AppValueField.Set.UNCOMPLETE) {
				query.put("em", true);
			}
			push.put("query", query);
		}
		return push;
	}

	/**
	 * 筛选新加
	 */
	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem push = null;
		// When no entry is selected this returns null and no filter item is produced.
		if (hasSelectedValue()) {// 如果当前字段有值
			// query:{"em"}
			push = new Filter.FilterItem();
			push.setField(String.valueOf(this.getFieldId()));
			HashMap<String, Object> query = new HashMap<String, Object>();
			// The selected entry's value maps to "em" as its negation: value true gives em false,
			// value false gives em true.
			if (getSelectedValue()) {
				query.put("em", false);
			} else {
				query.put("em", true);
			}
			push.setQuery(query);
		}
		return push;
	}

	@Override
	public int getFieldItemCount() {
		// Counts every entry, selected or not.
		return this.defaultValues.size();
	}

	/**
	 * 判断当前筛选项是否有值
	 */
	@Override
	public boolean hasValues() {
		// Reads only isSet, so entries that filterParse marked as selected do not count here.
		return this.isSet != AppValueField.Set.NULL;
	}

	@Override
	public String valuesToString() {
		// Needs at least two entries when isSet is COMPLETE, and at least one otherwise.
		return isSet == AppValueField.Set.COMPLETE ? defaultValues.get(1).getLabel() : defaultValues.get(0).getLabel();
	}

	/**
	 * 根据json数据解析服务器返回的筛选条件，获取筛选显示数据 js = {"field":
	 * "2671479","query":{"em":false}} em 的值如果是false，则是已填写，如果是true,
	 * 则是未填写。没有em的情况先暂不考虑
	 */
	@Override
	public void filterParse(String js) throws JSONException {
		// Malformed JSON throws JSONException before any state changes.
		JSONObject json = new JSONObject(js);
		// The current fieldId is kept when "field" is missing or null.
		if (!json.isNull("field")) {
			this.fieldId = json.optString("field");
		}
		JSONObject query = (json.optJSONObject("query"));
		if (query != null && query.has("em")) {// 该判断通常不会为false
			boolean em = query.optBoolean("em");
			// For example, {"em":false} gives value true, so only entries whose value is true
			// become selected.
			boolean value = !em;
			for (int i = 0; i < defaultValues.size(); i++) {
				// An entry is marked when its value equals !em, so em=false marks entries whose
				// value is true. Entries that do not match are unmarked.
				defaultValues.get(i).setHasSelected(value == defaultValues.get(i).getValue());
			}
		}
	}
}
