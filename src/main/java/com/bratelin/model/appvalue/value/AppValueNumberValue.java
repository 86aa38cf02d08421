/*
 * Holds a number filter as a from/to range (Gson names min/max). It writes the range as gte/lte
 * and reads eq, gte or lte back into it. value has accessors but is neither pushed nor parsed.
 */
package com.bratelin.model.appvalue.value;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppValueNumberValue extends AbstractValue{
	@SerializedName(value = "max")
	private String to;
	@SerializedName(value = "min")
	private String from;
	private String value;
	private static final long serialVersionUID = 4623427768920145639L;
	private final String EQ="eq";
	private final String GTE="gte";
	private final String LTE="lte";
	
	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}
	/**
	 * @param to the to to set
	 */
	public void setTo(String to) {
		this.to = to;
	}
	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}
	/**
	 * @param from the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> datas=new HashMap<String, Object>();
		// Empty bounds are left out: from "1" with an empty to pushes {gte: "1"}.
		if(!TextUtils.isEmpty(from))
		{
			datas.put(GTE, from);
		}
		if(!TextUtils.isEmpty(to))
		{
			datas.put(LTE, to);
		}
		return datas;
	}
	
	/**
	 * 解析json生成 AppValueNumberValue 数据
	 * @param jsonString
	 * @throws JSONException 
	 */
	public void filterParse(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		String valueString = jsonObj.optString(EQ);
		// An exact match becomes equal bounds. eq "3" sets from = to = "3", which pushes {gte:
		// "3", lte: "3"}. Unlike the calculation value, the text "null" is not filtered out.
		if(!TextUtils.isEmpty(valueString)){
			this.from = valueString;
			this.to  = valueString;
		}else{
			// Reached only when eq is empty. A missing gte or lte leaves that bound as it was.
			valueString = jsonObj.optString(GTE);
			if(!TextUtils.isEmpty(valueString)){
					this.from = valueString;
			}
			valueString = jsonObj.optString(LTE);
			if(!TextUtils.isEmpty(valueString)){
					this.to = valueString;
			}
		}
	}
}
