/*
 * Holds a link filter that records only whether the field is filled in, through the three-state
 * isSet. getViewPushData and the map form of getScreeningPushData both turn isSet into an "is_set"
 * flag, each with its own shape. The held link value is never changed in this class and only
 * affects isChange. The Filter.FilterItem form, item count, hasValues and filterParse return
 * nothing useful.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueLinkValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 筛选网址
 */
public class AppValueLinkField extends AppValueField {
	private static final long serialVersionUID = -5991121140637008119L;
	private AppValueLinkValue values = new AppValueLinkValue();

	/**
	 * 由于复选只有3种状态 此处用Set
	 */
	@Override
	public void setIsSet(AppValueField.Set isSet) {
		this.isSet = isSet;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public AppValueLinkValue getSelectedValues() {
		return values;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public boolean isChange() {
		// True if the link value has text or if isSet has been chosen.
		return (values.getValue() != null && !values.getValue().equals("")) || this.isSet != AppValueField.Set.NULL;
	}

	/**
	 * value: AppValueLinkValue
	 */
	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		super.addValue(value);
	}

	/**
	 * value: AppValueLinkValue
	 */
	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		super.removeValue(value);
	}

	@Override
	public void clearValues() {
		// Resets only isSet; the link value keeps whatever it holds.
		this.isSet = AppValueField.Set.NULL;
	}

	/**
	 * 根据是否已经填写来获取视图配置
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> viewField) {
		if (this.isSet != AppValueField.Set.NULL) {// 如果有有效操作
			HashMap<String, Object> push = new HashMap<String, Object>();
			// Unlike the other fields, this uses the key "key" and a top-level "is_set" flag
			// instead of a "query" map.
			push.put("key", String.valueOf(this.getFieldId()));
			if (this.isSet == AppValueField.Set.COMPLETE) {
				// COMPLETE gives is_set true and UNCOMPLETE gives false.
				push.put("is_set", true);
			} else if (this.isSet == AppValueField.Set.UNCOMPLETE) {
				push.put("is_set", false);
			}
			viewField.add(push);
		}
		return viewField;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> push = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(push);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push) {
		if (this.isSet != AppValueField.Set.NULL) {
			HashMap<String, Object> value = new HashMap<String, Object>();
			if (this.isSet == AppValueField.Set.COMPLETE) {
				value.put("is_set", true);
			} else if (this.isSet == AppValueField.Set.UNCOMPLETE) {
				value.put("is_set", false);
			}
			// The entry is stored under the field id itself, for example push.get("123") gives
			// {"is_set": true}, rather than under a "field" key.
			push.put(String.valueOf(this.getFieldId()), value);
		}
		return push;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		// Returns null, so this field produces no filter item.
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
	public void filterParse(String js) throws JSONException {

	}
}
