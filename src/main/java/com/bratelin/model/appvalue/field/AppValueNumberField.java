/*
 * Holds a numeric range filter whose state is one AppValueNumberValue holding from, to and a
 * combined text. setValues and filterParse fill that range, and clearValues empties it together
 * with isSet. getViewPushData merges the range and the em flag into one query. The two screening
 * forms send the value object's own push data, so they ignore isSet.
 */
package com.bratelin.model.appvalue.field;

import android.text.TextUtils;

import com.bratelin.model.appvalue.value.AppValueNumberValue;
import com.bratelin.model2.post.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选数值
 */
public class AppValueNumberField extends AppValueField {
	private static final long serialVersionUID = -5699873686402656342L;
	/**
	 * Starts with selectedvalues as its single entry, so the item count is 1 until clearValues
	 * empties the list.
	 */
	private List<AppValueNumberValue> defaultValues = new ArrayList<AppValueNumberValue>();
	private AppValueNumberValue values;
	/**
	 * Only stored and returned here; no other method reads it.
	 */
	private boolean isCalculationType = false; // 是否为自动计算字段
	/**
	 * The working range; setValues, clearValues and filterParse change this object in place.
	 */
	private AppValueNumberValue selectedvalues = new AppValueNumberValue();

	public AppValueNumberField() {
		defaultValues.add(selectedvalues);
	}

	/**
	 * 返回AppValueNumberValue
	 */
	@Override
	public AppValueNumberValue getValue() {
		return values;
	}

	public void setValues(String minValue, String maxValue) {
		// Both bounds empty clears the range; only one empty bound still builds the text, for
		// example "10" and "" give "10-".
		if ("".equals(minValue) && "".equals(maxValue)) {
			selectedvalues.setFrom("");
			selectedvalues.setTo("");
			selectedvalues.setValue("");
		} else {
			selectedvalues.setFrom(minValue);
			selectedvalues.setTo(maxValue);
			// For example, "0" and "100" give the value "0-100".
			selectedvalues.setValue(minValue + "-" + maxValue);
		}
	}

	/**
	 * 返回选择或设置后的值
	 */
	@Override
	public AppValueNumberValue getSelectedValues() {
		return selectedvalues;
	}

	@Override
	public void setIsSet(AppValueField.Set isSet) {
		this.isSet = isSet;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	@Override
	public boolean isChange() {
		// A non-empty range or a chosen isSet counts as a change.
		return (selectedvalues.getValue() != null && !selectedvalues.getValue().equals(""))
				|| this.isSet != AppValueField.Set.NULL;
	}

	/**
	 * 根据是否已经填写来获取视图配置
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> viewField) {
		if ((selectedvalues.getValue() != null && !selectedvalues.getValue().equals(""))
				|| this.isSet != AppValueField.Set.NULL) {// 如果当前字段有有效操作
			HashMap<String, Object> push = new HashMap<String, Object>();
			push.put("field", String.valueOf(this.getFieldId()));
			HashMap<String, Object> query = new HashMap<String, Object>();
			// from and to are added only when the combined text is non-empty, so clearing the text
			// drops them even if the bounds are still set.
			if (selectedvalues.getValue() != null && !selectedvalues.getValue().equals("")) {
				query.put("from", selectedvalues.getFrom());
				query.put("to", selectedvalues.getTo());
			}

			// em can share one query with from and to, for example
			// {"from":"0","to":"100","em":true} for UNCOMPLETE.
			if (this.isSet != AppValueField.Set.NULL) {// 如果当前字段有有效操作
				if (this.isSet == AppValueField.Set.COMPLETE) {
					query.put("em", false);
				} else if (this.isSet == AppValueField.Set.UNCOMPLETE) {
					query.put("em", true);
				}
			}

			push.put("query", query);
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
	 * 筛选时,从当前选择项里面进行信息的提交 格式为：{"field":"2361693","query":{"from":"0","to":"100"}}
	 */
	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push) {
		// The query comes from getPushData, so what is sent depends on that value object; an empty
		// result leaves the map unchanged.
		if (selectedvalues.getPushData().size() != 0) {// 如果当前字段有值
			// Uses the raw fieldId, not its String.valueOf form as the other fields do.
			push.put("field", fieldId);
			push.put("query", selectedvalues.getPushData());
		}
		return push;
	}

	/**
	 * 筛选从当前选项里面选择值来提交
	 */
	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem push = null;
		if (this.selectedvalues.getPushData().size() != 0) {// 如果当前字段有值
			push = new Filter.FilterItem();
			push.setField(fieldId);
			push.setQuery(selectedvalues.getPushData());
		}
		return push;
	}

	@Override
	public void clearValues() {
		selectedvalues.setFrom("");
		selectedvalues.setTo("");
		selectedvalues.setValue("");
		this.isSet = AppValueField.Set.NULL;
		// Emptying defaultValues also drops selectedvalues from the list, so getFieldItemCount
		// returns 0 afterwards.
		defaultValues.clear();
	}

	@Override
	public int getFieldItemCount() {
		return defaultValues.size();
	}

	/**
	 * 判断当前筛选项是否有值
	 */
	@Override
	public boolean hasValues() {
		// Reads the bounds only, not the combined text or isSet.
		return !TextUtils.isEmpty(selectedvalues.getTo()) || !TextUtils.isEmpty(selectedvalues.getFrom());
	}

	@Override
	public String valuesToString() {
		// For example, from "5" and to "9" give "最小5 - 最大9", and only to "9" gives "最大9".
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(selectedvalues.getFrom())) {
			builder.append("最小").append(selectedvalues.getFrom());
		}
		if (!TextUtils.isEmpty(selectedvalues.getTo())) {
			if (builder.length() > 0) {
				builder.append(" - ");
			}
			builder.append("最大").append(selectedvalues.getTo());
		}
		return builder.toString();
	}

	/**
	 * 根据json数据解析服务器返回的筛选条件，获取筛选显示数据 js = { "field": "620755",
	 * "query": { "from": 0, "to": 190000 } }
	 */
	@Override
	public void filterParse(String js) throws JSONException {
		JSONObject json = new JSONObject(js);
		if (!json.isNull("field")) {
			this.fieldId = json.optString("field");
		}
		// A missing "query" is passed on as an empty string.
		selectedvalues.filterParse(json.optString("query"));
	}

	public boolean isCalculationType() {
		return isCalculationType;
	}

	public void setIsCalculationType(boolean isCalculationType) {
		this.isCalculationType = isCalculationType;
	}

}
