/*
 * Holds a filter on linked items: candidate values set from outside, a list of selected items and
 * a list of default items. addValue, removeValue, filterParse and filterParseValues change the
 * selection, which becomes an {"in":[item ids]} query in both screening forms. View configuration
 * is never produced. The default list only changes the item count and is never sent.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model.appvalue.value.AppValueRelationshipValue;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选关联应用项 AppValueRelationshipValue
 */
public class AppValueRelationshipField extends AppValueField implements FieldItemCount {
	private static final long serialVersionUID = 4016705230750692843L;
	/**
	 * Candidates set through setValues; they can be null until then.
	 */
	private ArrayList<AppValueRelationshipValue> values;
	private ArrayList<AppValueRelationshipValue> selectedValues = new ArrayList<AppValueRelationshipValue>();
	/**
	 * Only getFieldItemCount reads this list.
	 */
	private ArrayList<AppValueRelationshipValue> defalutValues = new ArrayList<AppValueRelationshipValue>();
	/**
	 * The raw JSON text from the last filterParse call.
	 */
	private String mFilterParse;

	public void setValues(ArrayList<AppValueRelationshipValue> values) {
		this.values = values;
	}

	@Override
	public ArrayList<AppValueRelationshipValue> getSelectedValues() {
		return this.selectedValues;
	}

	@Override
	public ArrayList<AppValueRelationshipValue> getValue() {
		return values;
	}

	@Override
	public boolean isShowConfig() {
		return true;
	}

	/**
	 * 由于复选只有3种状态 此处用Set
	 */
	@Override
	public void setIsSet(AppValueField.Set isSet) {
		this.isSet = isSet;
	}

	@Override
	public boolean isChange() {
		return selectedValues.size() > 0 || this.isSet != AppValueField.Set.NULL;
	}

	@Override
	public AppValueRelationshipValue getValue(int position) {
		// Returns null when no candidates have been set; a position out of range still throws.
		return values != null ? values.get(position) : null;
	}

	/**
	 * value: AppValueRelationshipValue
	 */
	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// A value of another type throws FieldTypeMismatchException before anything changes.
		AppValueRelationshipValue temp = this.validateValue(value);
		// Values already present by equals are skipped, so each selection appears once.
		if (!selectedValues.contains(temp)) {
			selectedValues.add(temp);
			// A new selection turns COMPLETE back to NULL; UNCOMPLETE stays as it is.
			if (this.isSet == AppValueField.Set.COMPLETE) {
				this.isSet = AppValueField.Set.NULL;
			}
		}
	}

	/**
	 * value: AppValueRelationshipValue
	 * 
	 * @throws FieldTypeMismatchException
	 */
	public void addDefaultValue(Object value) throws FieldTypeMismatchException {
		AppValueRelationshipValue temp = this.validateValue(value);
		if (!defalutValues.contains(temp)) {
			defalutValues.add(temp);
			if (this.isSet == AppValueField.Set.COMPLETE) {
				this.isSet = AppValueField.Set.NULL;
			}
		}
	}

	/**
	 * value: AppValueRelationshipValue
	 */
	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		AppValueRelationshipValue temp = this.validateValue(value);
		// A selection is removed whether or not it is among the candidate values.
		if (this.selectedValues.contains(temp)) {
			this.selectedValues.remove(temp);
		}
	}

	/**
	 * 根据是否已经填写来获取视图配置
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> viewField) {// 关联类型不提供视图配置，原样返回
		// Returns the caller's list unchanged.
		return viewField;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> push = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(push);
	}

	/**
	 * 筛选时，当前是否有值 格式：{"field":"2361689","query":{"in":[”1“]}}
	 */
	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push) {
		if (selectedValues.size() != 0) {// 如果当前字段有值
			push.put("field", fieldId);
			// Ids keep the order in which items were selected, for example selections 7 then 3
			// give {"in":[7,3]}.
			List<Integer> item_id = new ArrayList<Integer>(selectedValues.size());
			for (int i = 0; i < selectedValues.size(); i++) {
				item_id.add(selectedValues.get(i).getItemId());
			}
			HashMap<String, Object> query = new HashMap<String, Object>();
			query.put("in", item_id);
			push.put("query", query);
		}
		return push;
	}

	/**
	 * 筛选添加 格式：{"field":"2361689","query":{"in":[”1“]}}
	 */
	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem push = null;
		if (selectedValues.size() != 0) {// 如果当前字段有值
			push = new Filter.FilterItem();
			// Uses getFieldId() while the map form uses the raw fieldId.
			push.setField(this.getFieldId());
			List<Integer> item_id = new ArrayList<Integer>(selectedValues.size());
			for (int i = 0; i < selectedValues.size(); i++) {
				item_id.add(selectedValues.get(i).getItemId());
			}
			HashMap<String, Object> query = new HashMap<String, Object>();
			query.put("in", item_id);
			push.setQuery(query);
		}
		return push;
	}

	@Override
	public void clearValues() {
		selectedValues.clear();
		this.isSet = AppValueField.Set.NULL;
	}

	private AppValueRelationshipValue validateValue(Object value) throws FieldTypeMismatchException {
		if (!(value instanceof AppValueRelationshipValue)) {
			throw new FieldTypeMismatchException();
		}
		return (AppValueRelationshipValue) value;
	}

	@Override
	public int getFieldItemCount() {
		// With no defaults, 3 selections give 3; with 2 defaults the result is 2 whatever is
		// selected.
		return defalutValues.size() == 0 ? selectedValues.size() : defalutValues.size();
	}

	/**
	 * 判断当前筛选项是否有值
	 */
	@Override
	public boolean hasValues() {
		return selectedValues.size() > 0;
	}

	@Override
	public String valuesToString() {
		// For example, 3 selections give "3条".
		return String.valueOf(selectedValues.size() + "条");
	}

	/**
	 * 根据json数据解析服务器返回的筛选条件，获取筛选显示数据 js = { "field": "620683", "query": { "in":
	 * [ 1 ] } }
	 */
	@Override
	public void filterParse(String js) throws JSONException {
		// The raw text is stored before parsing, so getFilterParse returns it even if parsing then
		// throws.
		this.setFilterParse(js);
		JSONObject json = new JSONObject(js);
		if (!json.isNull("field")) {
			this.fieldId = json.optString("field");
		}
		JSONObject query = json.optJSONObject("query");
		JSONArray in = query.optJSONArray("in");
		// Clears the selection and isSet before refilling, so the parsed ids replace any earlier
		// selection.
		clearValues();
		if (in != null) {
			for (int i = 0; i < in.length(); i++) {
				AppValueRelationshipValue value = new AppValueRelationshipValue();
				// The parsed items carry only ids, no titles; a non-numeric entry becomes 0.
				value.setItemId(in.optInt(i));
				selectedValues.add(value);
			}
		}
	}

	/**
	 * 根据第一个筛选条件解析已选关联项，"in" 中每项含 "title" 与 "item_id"
	 */
	public void filterParseValues(Filter.And and) {
		List<Filter.FilterItem> filterItems = and.getAnd();
		// Only the first filter item is used; an empty list leaves everything unchanged.
		if (filterItems.size() > 0) {
			try {
				// Serializes the item back to JSON so that its query can be read as plain JSON
				// objects.
				JSONObject temp = new JSONObject(JsonParser.toJson(filterItems.get(0)));
				JSONObject query = temp.optJSONObject("query");
				JSONArray in = null;
				if (query != null) {
					in = query.optJSONArray("in");
				}
				clearValues();
				if (in != null) {
					for (int i = 0; i < in.length(); i++) {
						AppValueRelationshipValue value = new AppValueRelationshipValue();
						JSONObject entry = in.optJSONObject(i);
						// A missing title becomes an empty string and a missing item_id becomes 0.
						value.setTitle(entry.optString("title"));
						value.setItemId(entry.optInt("item_id"));
						selectedValues.add(value);
					}
				}
			} catch (JSONException e) {
				// Errors are only logged; entries added before the error stay selected.
				e.printStackTrace();
			}
		}
	}

	private void setFilterParse(String FilterParse) {
		mFilterParse = FilterParse;
	}

	public String getFilterParse() {
		return mFilterParse;
	}

}
