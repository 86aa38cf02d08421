/*
 * Holds a calculated-field filter as a from/to range (Gson names min/max), a start/end date pair,
 * or an exact value. It writes them as an eq/gte/lte map and reads that map back. Parsing fills
 * from/to and the dates, but never value.
 */
package com.bratelin.model.appvalue.value;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppValueCalculationValue extends AbstractValue{
	@SerializedName(value = "max")
	private String to;
	@SerializedName(value = "min")
	private String from;
	private String value;
	private String startDate;
	private String endDate;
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
	
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> datas=new HashMap<String, Object>();
		// Dates are checked after the numeric bounds and reuse the same keys, so they win. from
		// "5" with startDate "s" pushes gte "s".
		if(!TextUtils.isEmpty(from))
		{
			datas.put(GTE, from);
		}
		if(!TextUtils.isEmpty(to))
		{
			datas.put(LTE, to);
		}
		if(!TextUtils.isEmpty(startDate))
		{
			datas.put(GTE, startDate);
		}
		if(!TextUtils.isEmpty(endDate))
		{
			datas.put(LTE, endDate);
		}
		if(!TextUtils.isEmpty(value))
		{
			// eq is added next to any gte/lte rather than replacing them.
			datas.put(EQ, value);
		}
		return datas;
	}
	
	/**
	 * 解析json生成 AppValueCalculationValue 数据
	 * @param jsonString
	 * @throws JSONException 
	 */
	public void filterParse(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		String valueString = jsonObj.optString(EQ);
		// The literal text "null" is treated as absent, the same as an empty string.
		if(!TextUtils.isEmpty(valueString) && !valueString.equals("null")){
			// An exact match is stored as equal bounds, not in value. eq "7" gives from = to =
			// "7", and getPushData then sends {gte: "7", lte: "7"}.
			this.from = valueString;
			this.to = valueString;
		}else{
			valueString = jsonObj.optString(GTE);
			if(!TextUtils.isEmpty(valueString)){
				if(!valueString.equals("null")){
					this.from = valueString;
					// A lower bound fills both the numeric and the date field, so a later push
					// uses whichever key was set last.
					this.startDate=valueString;
				}
			}
			valueString = jsonObj.optString(LTE);
			if(!TextUtils.isEmpty(valueString)){
				if(!valueString.equals("null")){
					this.to = valueString;
					this.endDate=valueString;
				}
			}
		}
	}
}
