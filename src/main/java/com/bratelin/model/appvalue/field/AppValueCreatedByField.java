/*
 * Backs a created-by filter field. values is the user list that filter ids are matched against; it
 * stays null until the list constructor or setValues supplies it. selectedValues holds the chosen
 * creators. addValue and removeValue edit the choices directly, and filterParse selects matched
 * users through addValue. View queries get nothing from this field; screening data sends chosen
 * user ids under "in", and the FilterItem form writes -1 as CURRENT_USER.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model2.User;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppValueCreatedByField extends AppValueField implements FieldItemCount {
	/**
	 * Stands for the current user in filter JSON. Both filterParse methods map it to user id -1,
	 * and the FilterItem outputs map -1 back to it.
	 */
	public static final String CURRENT_USER = "myself";//当前用户标识
	/**
	 * One character long, so valuesToString trims exactly one separator when it cuts the last one.
	 */
	public static final String CONNECTOR_STRING = "、";
	private static final long serialVersionUID = 8225033476418849601L;

	private List<User> values;
	private List<User> selectedValues;

	public AppValueCreatedByField() {
		selectedValues = new ArrayList<User>();
	}

	public AppValueCreatedByField(List<User> values) {
		this();
		this.values = values;
	}

	public List<User> getSelectedValues() {
		return this.selectedValues;
	}

	public List<User> getValue() {
		return this.values;
	}
	
	public void setValues(List<User> values) {
		this.values = values;
	}

	@Override
	public User getValue(int index) {
		return values != null ? values.get(index) : null;
	}
	
	public boolean isShowConfig() {
		return false;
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
	public void addValue(Object value) throws FieldTypeMismatchException {
		// Adds a user to the choices once, judged by equals. A value that is not a User throws
		// FieldTypeMismatchException.
		User v = validateValue(value);
		if (selectedValues != null) {
			if (!selectedValues.contains(v)) {
				selectedValues.add(v);
			}
		}

	}

	@Override
	public void removeValue(Object value) throws FieldTypeMismatchException {
		User v = validateValue(value);
		if (selectedValues != null) {
			if (selectedValues.contains(v)) {
				selectedValues.remove(v);
			}
		}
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
	public ArrayList<HashMap<String, Object>> getViewPushData(
			ArrayList<HashMap<String, Object>> list) {
		// Returns the list unchanged, so this field adds no view query, and the no-argument form
		// returns an empty list.
		return list;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		HBDebug.v("jeff", "getViewPushData");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		return getViewPushData(list);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(
			HashMap<String, Object> data) {
		HBDebug.v("jeff", "getScreeningPushData");
		if (selectedValues.size() != 0) {
			data.put("field", fieldId);

			HashMap<String, Object> query = new HashMap<String, Object>();

			List<Integer> dataIds = new ArrayList<Integer>(selectedValues.size());

			for (int i = 0; i < selectedValues.size(); i++) {

				User selectedUser = selectedValues.get(i);

				dataIds.add(selectedUser.getUserId());

			}

			query.put("in", dataIds);

			data.put("query", query);

		}

		return data;
	}

	@Override
	public Filter.FilterItem getScreeningPushData() {
		HBDebug.v("jeff", "getScreeningPushData");
		Filter.FilterItem data = null;
		if (selectedValues.size() != 0) {
			List<String> dataIds = new ArrayList<String>(selectedValues.size());
			for (int i = 0; i < selectedValues.size(); i++) {
				int id = selectedValues.get(i).getUserId();
				if (id == -1) {
					dataIds.add(CURRENT_USER);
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
	public int getFieldItemCount() {
		// Gives 0 when no user list has been supplied.
		return values == null ? 0 : values.size();
	}
	
	@Override
	public boolean hasValues() {
		return selectedValues.size() > 0;
	}
	
	@Override
	public String valuesToString() {
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<selectedValues.size(); i++){
			User value = selectedValues.get(i);
			// Names are joined with "、" and the last separator is cut, so "A" and "B" give "A、B".
			builder.append(value.getName()).append(CONNECTOR_STRING);
		}
		if(builder.length() > 0){
			builder.setLength(builder.length() - 1);
		}
		return builder.toString();
	}
	
	@Override
	public void filterParse(String json) throws JSONException {
		HBDebug.v("jeff", "filterParse:" + json);
		JSONObject jsonObject = new JSONObject(json);
		if (!jsonObject.isNull("field")) {
			fieldId = jsonObject.optString("field");
		}
		JSONObject queryObject = jsonObject.optJSONObject("query");
		JSONArray queryArray = null;
		if(queryObject != null){
			queryArray = queryObject.optJSONArray("in");
		}
		if(queryArray != null){
			for (int i = 0; i < queryArray.length(); i++) {
				// A CURRENT_USER entry becomes "-1". Integer.valueOf then needs a numeric string
				// and throws NumberFormatException for anything else, and values must be non-null.
				// Matches go through addValue, so a repeated id selects a user only once.
				String id = queryArray.optString(i);
				if(CURRENT_USER.equals(id)){
					id = "-1";
				}
				for (User tempUser : this.values) {
					if(tempUser.getUserId() == Integer.valueOf(id)){
						addValue(tempUser);
					}
				}
			}
		}
	}

}
