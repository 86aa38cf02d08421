/*
 * Backs a contact field: values is the full source list of users and selectedValues the chosen
 * ones, and both are created empty. addValue and removeValue edit the source list, while
 * filterParse, clearValues and callers of getSelectedValues change the choices. getValue() returns
 * the choices, not the source list. The push-data methods send chosen user ids under "in": as
 * strings in view queries, as integers in the screening map, and as strings in the FilterItem,
 * where id -1 becomes AppValueCreatedByField.CURRENT_USER.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model2.User;
import com.bratelin.model2.post.Filter;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppValueContactField extends AppValueField {
	private static final long serialVersionUID = 18223171466405317L;
	private List<User> values; // 所有的数据源
	private List<User> selectedValues; // 选中的值
	public AppValueContactField(){
		values = new ArrayList<User>();
		selectedValues = new ArrayList<User>();
	}
	
	public void setValues(List<User> values) {
		this.values = values;
	}

	public List<User> getSelectedValues() {
		return this.selectedValues;
	}
	
	@Override
	public List<User> getValue() {
		return this.selectedValues;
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
		return selectedValues.size() > 0 || isSet != Set.NULL;
	}

	@Override
	public User getValue(int index) {
		// Only a null list returns null. The index is passed unchecked to List.get.
		return values == null ? null : values.get(index);
	}
	
	@Override
	public void addValue(Object value) throws FieldTypeMismatchException {
		// A value that is not a User throws FieldTypeMismatchException. A new user joins the
		// source list once, judged by equals, and a COMPLETE isSet drops back to NULL.
		User v = validateValue(value);
		if(!values.contains(v)){
			values.add(v);
			if(isSet == Set.COMPLETE){
				isSet = Set.NULL;
			}
		}
	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		// Removes from the source list only. A chosen user stays in selectedValues.
		User v = validateValue(value);
		if (values != null) {
			if (values.contains(v)) {
				values.remove(v);
			}
		}
	}
	
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> list) {
		// Sends only the chosen ids, as strings, and never adds "em", so isSet alone produces no
		// entry.
		if (selectedValues.size() > 0) {// 默认值不放在查询
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("field", String.valueOf(this.getFieldId()));
			if (selectedValues.size() > 0) {
				ArrayList<String> selectedIds = new ArrayList<String>();
				for (User selectedUser : selectedValues) {
					selectedIds.add(String.valueOf(selectedUser.getUserId()));
				}
				HashMap<String, Object> query = new HashMap<String, Object>();
				query.put("in", selectedIds);
				map.put("query", query);
			}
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
		
		if (selectedValues.size() != 0) {
			
			data.put("field", fieldId);
			// Ids go in as raw integers, so the current user is sent here as -1, unlike in the
			// FilterItem form.
			List<Integer> dataIds = new ArrayList<Integer>(selectedValues.size());
			
			for (int i = 0; i < selectedValues.size(); i++) {
				User selectedUser = selectedValues.get(i);
				dataIds.add(selectedUser.getUserId());
			}
			HashMap<String, Object> query = new HashMap<String,Object>();
			query.put("in", dataIds);
			data.put("query", query);
		}
		
		return data;
	}
	
	@Override
	public Filter.FilterItem getScreeningPushData() {
		Filter.FilterItem data = null; 
		if (selectedValues.size() != 0) {
			List<String> dataIds = new ArrayList<String>(selectedValues.size());
			for (int i = 0; i < selectedValues.size(); i++) {
				int id = selectedValues.get(i).getUserId();
				// Id -1 marks the current user and is written as the CURRENT_USER token, the same
				// token filterParse reads back as -1.
				if (id == -1) {
					dataIds.add(AppValueCreatedByField.CURRENT_USER);
				}else {
					dataIds.add(String.valueOf(id));
				}
			}
			
			HashMap<String, Object> query = new HashMap<String,Object>();
			query.put("in", dataIds);
			data = new Filter.FilterItem();
			data.setField(fieldId);
			data.setQuery(query);
		}
		return data;
	}

	@Override
	public void clearValues() {
		this.selectedValues.clear();
		this.isSet = Set.NULL;
	}

	private User validateValue(Object value) throws FieldTypeMismatchException {
		if (!(value instanceof User)) {
			throw new FieldTypeMismatchException();
		}

		return (User) value;
	}

	@Override
	public int getFieldItemCount() {
		// Counts source users, giving 0 when setValues has left values null.
		return values == null ? 0 : values.size();
	}
	
	@Override
	public boolean hasValues() {
		return selectedValues.size() > 0;
	}
	
	@Override
	public String valuesToString() {
		StringBuilder builder = new StringBuilder();
		// Names are joined with commas and the trailing comma is removed, so "A" and "B" give
		// "A,B".
		for(int i=0; i<selectedValues.size(); i++){
			User value = selectedValues.get(i);
			builder.append(value.getName()).append(",");
		}
		if(builder.length() > 0){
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
		
		JSONObject queryObject  = jsonObject.optJSONObject("query");
		JSONArray queryArray = null;
		if(queryObject != null){
			queryArray = queryObject.optJSONArray("in");
		}
		
		if(queryArray != null){
			// CURRENT_USER is read as -1; other ids are read with optInt, so other non-numeric
			// entries become 0. Each match is appended
			// without a duplicate check, so a repeated id selects the same user twice. values must
			// be filled before parsing.
			for (int i = 0; i < queryArray.length(); i++) {
				int id = AppValueCreatedByField.CURRENT_USER.equals(queryArray.optString(i)) ? -1 : queryArray.optInt(i);
				for (User tempUser : this.values) {
					if(tempUser.getUserId() == id){
						getSelectedValues().add(tempUser);
					}
				}
			}
		}
	}
}
