/*
 * Holds one text filter value plus a completeness state (isSet) and turns them into query maps or
 * Filter items, or rebuilds the text from filter JSON. The single AppValueTextValue made in the
 * constructor is both the edited value and the first entry of defaultValues, so getFieldItemCount
 * starts at 1. View push data and isChange treat the field as active when the text is non-empty or
 * isSet is not NULL. Screening data looks only at the text. clearValues empties the text, resets
 * isSet and also empties defaultValues, so the count drops to 0 while the value object stays in
 * use.
 */
package com.bratelin.model.appvalue.field;

import android.text.TextUtils;

import com.bratelin.model.appvalue.value.AppValueTextValue;
import com.bratelin.model2.post.Filter;
import com.bratelin.tools.HBDebug;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.FieldTypeMismatchException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppValueTextField extends AppValueField implements FieldItemCount{

	private List<AppValueTextValue> defaultValues;
	private AppValueTextValue values;
	private static final long serialVersionUID = -5991121140637008119L;

	public AppValueTextField()
	{
		defaultValues=new ArrayList<AppValueTextValue>();
		values=new AppValueTextValue();
		// The same object is kept in values and in the list, so setValues and filterParse change
		// the list entry too.
		defaultValues.add(values);
	}
	
	public void setValues(String value){
		this.values.setValue(value);
	}

	@Override
	public void setIsSet(Set isSet) {
		this.isSet = isSet;
	}


	@Override
	public List<AppValueTextValue> getValue() {

		return null;
	}
	public AppValueTextValue getSelectedValues() {
		return this.values;
	}
	@Override
	public boolean isShowConfig() {

		return true;
	}
	@Override
	public boolean isChange() {

		// Active when the text is non-empty or a completeness state is chosen; for example, an
		// empty text with isSet COMPLETE still counts as changed.
		return (values.getValue()!=null&&!values.getValue().equals(""))||isSet!=Set.NULL;
	}

	@Override
	public void addValue(Object object) throws FieldTypeMismatchException {
		// The cast throws ClassCastException for any other type. The added entry only raises
		// getFieldItemCount; values is not replaced.
		defaultValues.add((AppValueTextValue)object);
	}
	@Override
	public void removeValue(Object object) throws FieldTypeMismatchException {
		super.removeValue(object);

	}

	@Override
	public void clearValues() {
		values.setValue("");
		this.isSet = Set.NULL;
		// This also removes the shared values object from the list, so the count becomes 0 until
		// addValue is called.
		defaultValues.clear();
	}

	/**
	 * 获取推送数据
	 */
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> datas){
		HBDebug.v("jeff", "TextField getViewPushData");
		// && binds tighter than ||, so this is: non-empty text, or isSet not NULL.
		if(values.getValue()!=null&&!values.getValue().equals("")||isSet!=Set.NULL)
		{
			HashMap<String, Object> data=new HashMap<String, Object>();
			data.put("field", String.valueOf(this.getFieldId()));
			HashMap<String, Object> query=new HashMap<String, Object>();
			if(values.getValue()!=null&&!values.getValue().equals("")){
				ArrayList<String> textlist=new ArrayList<String>();
				textlist.add(values.getValue());
				query.put("in", textlist);
			}
			if(isSet!=Set.NULL)
			{
				// COMPLETE maps to em false and UNCOMPLETE to em true; any other non-NULL state
				// adds no em key. Text "abc" with COMPLETE gives {field: id, query: {in: ["abc"],
				// em: false}}.
				if(isSet==Set.COMPLETE){
					query.put("em", false);
				}
				else if(isSet==Set.UNCOMPLETE){
					query.put("em", true);
				}
			}
			data.put("query", query);
			datas.add(data);
		}
		HBDebug.v("jeff", "TextField getViewPushData:"+JsonParser.toJson(datas));
		return datas;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		ArrayList<HashMap<String, Object>> datas=new ArrayList<HashMap<String,Object>>();
		return getViewPushData(datas);
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(
			HashMap<String, Object> template) {
		
		if(!TextUtils.isEmpty(values.getValue())){
			//设置数据
			ArrayList<String> textlist=new ArrayList<String>();
			textlist.add(values.getValue());
			HashMap<String, Object> query=new HashMap<String, Object>();
			query.put("in", textlist);

			// Integer.valueOf parses the string id, so a non-numeric fieldId throws
			// NumberFormatException. With empty text the template is returned untouched.
			template.put("field", Integer.valueOf(this.fieldId));
			template.put("query", query);
		}
		return template;
	}
	
	@Override
	public Filter.FilterItem getScreeningPushData() {
		// Stays null when the text is empty, so callers get null rather than an empty item.
		Filter.FilterItem filterItem = null;
		if(!TextUtils.isEmpty(values.getValue())){
			//设置数据
			filterItem = new Filter.FilterItem();
			filterItem.setField(this.fieldId);
			ArrayList<String> textlist=new ArrayList<String>();
			textlist.add(values.getValue());
			HashMap<String, Object> query=new HashMap<String, Object>();
			query.put("in", textlist);
			filterItem.setQuery(query);
		}
		return filterItem;
	}

	@Override
	public int getFieldItemCount() {
		return defaultValues.size();
	}
	@Override
	public boolean hasValues() {
		return !TextUtils.isEmpty(values.getValue());
	}
	@Override
	public String valuesToString() {
		return values.getValue();
	}

	@Override
	public void filterParse(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		if(!jsonObj.isNull("field"))
		{
			// A missing or null "field" keeps the current fieldId.
			this.fieldId = jsonObj.optString("field");
		}
		JSONObject queryObject = jsonObj.optJSONObject("query");
		JSONArray ins = null;
		if(queryObject != null)
		{
			ins = queryObject.optJSONArray("in");
		}
		if(ins != null){
			for(int i = 0; i < ins.length(); i++)
			{
				// Each element overwrites the single value, so ["a","b"] leaves "b".
				this.values.setValue( ins.optString(i));
			}
		}
	}
}
