/*
 * Holds a date filter as one of three forms: an explicit start/end range, a preset key in
 * lastValue, or a raw eq value. The setters keep the forms apart: setting start or end clears
 * lastValue and value, and setLastValue clears everything first. getValue builds display text,
 * getPushData builds an eq/gte/lte map, and filterParse reads that map back. filterParse also
 * looks up a preset title in the cached layout config to set the label.
 */
package com.bratelin.model.appvalue.value;

import android.text.TextUtils;

import com.bratelin.model2.config.ItemFieldConfig;
import com.bratelin.model2.config.base.BaseConfig;
import com.bratelin.model2.config.base.BaseFilter;
import com.bratelin.tools.SharedPreferenceUtil;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.range.DateRange;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppValueDateValue extends AbstractValue{
	/**
	 * Pairs of preset key and display label. This class reads only the last-week and last-month
	 * pairs.
	 */
	public static final String TODAY = "today";
	public static final String TODAY_MESSAGE = "今天";
	public static final String YESTERDAY = "yesterday";
	public static final String YESTERDAY_MESSAGE = "昨天";
	public static final String LAST_WEEK = "last_week";
	public static final String LAST_WEEK_MESSAGE = "7天";
	public static final String LAST_MONTH = "last_month";
	public static final String LAST_MONTH_MESSAGE = "30天";
	public static final String THIS_WHOLE_MONTH = "this_whole_month";
	public static final String THIS_WHOLE_MONTH_MESSAGE = "本月";
	public static final String LAST_WHOLE_MONTH = "last_whole_month";
	public static final String LAST_WHOLE_MONTH_MESSAGE = "上月";
	public static final String THIS_QUARTER = "this_quarter";
	public static final String THIS_QUARTER_MESSAGE = "本季度";
	public static final String LAST_QUARTER = "last_quarter";
	public static final String LAST_QUARTER_MESSAGE = "上季度";
	//开始时间
	private String startDate;
	//结束时间
	private String endDate;
	
	//最近时间，如今天，近7天
	private String lastValue;
	private String value;

	private static final long serialVersionUID = 4623427768920145639L;
	private final String EQ="eq";
	private final String GTE="gte";
	private final String LTE="lte";
	
	/**
	 * @return the startDate
	 */
	public String getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate) {
		this.lastValue = null;
		this.startDate = startDate;
		this.value = null;
	}

	/**
	 * @return the endDate
	 */
	public String getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate) {
		this.lastValue = null;
		this.endDate = endDate;
		this.value = null;
	}
	
	public String getLastValue() {
		return lastValue;
	}
	public void setLastValue(String lastValue) {
		// Clearing first makes a preset replace any range or raw value.
		this.clearValues();
		this.lastValue = lastValue;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * 清除与选择相关的内容
	 */
	public void clearValues(){
		this.startDate = null;
		this.endDate = null;
		this.value = null;
		this.lastValue = null;
	}
	
	public String getValue() {
		// Start "A" and end "B" give "A - B"; only an end gives "B" with no separator.
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(startDate)){
			builder.append(startDate);
		}
		if(!TextUtils.isEmpty(endDate)){
			if(builder.length() > 0){
				builder.append(" - ");
			}
			builder.append(endDate);
		}
		//默认没有值时，给其默认值（最近7天或30天）
		if(builder.length() == 0){
			if(LAST_WEEK.equals(lastValue)){
				return LAST_WEEK_MESSAGE;
			}
			else if(LAST_MONTH.equals(lastValue)){
				return LAST_MONTH_MESSAGE;
			}
		}
		return builder.toString();
	}
	
	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> datas=new HashMap<String, Object>();
		if(LAST_WEEK.equals(lastValue)){
			datas.put(EQ, LAST_WEEK);
		}
		else if(LAST_MONTH.equals(lastValue)){
			datas.put(EQ, LAST_MONTH);
		}
		// A raw value is written after the preset, so it overwrites the preset's eq entry.
		if(value != null){
			datas.put(EQ, value);
		}
		// The range is sent only when no eq was set. If both exist, gte and lte are dropped.
		if(datas.size() == 0){
			if(!TextUtils.isEmpty(startDate))
			{
				datas.put(GTE, startDate);
			}
			if(!TextUtils.isEmpty(endDate))
			{
				datas.put(LTE, endDate);
			}
		}
		return datas;
	}
	
	/**
	 * 解析json生成 AppValueDateValue 数据
	 * @param jsonString
	 * @throws JSONException 
	 */
	public void filterParse(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		String valueString = jsonObj.optString(EQ);
		if(valueString != null && !TextUtils.isEmpty(valueString)){
			this.value = valueString;
			// Reads the cached layout JSON stored under "itemFieldLayout". The first date preset
			// whose eq equals the parsed value supplies the label. With no cache or no match, the
			// label is left unchanged.
			String cache = SharedPreferenceUtil.getInstance().getString("itemFieldLayout");
			//首先通过之前获取的缓存，判断当前api返回的数据是否为预先设定好了的范围
			if(cache != null && !cache.isEmpty()){
				ItemFieldConfig config = JsonParser.fromJson(cache, ItemFieldConfig.class);
				BaseConfig<DateRange> baseConfig = config.getDate();
				List<BaseConfig.BaseSet<DateRange>> preset = baseConfig.getPreset();
				if(preset != null && preset.size() != 0){
					for(BaseConfig.BaseSet<DateRange> set : preset){
						BaseFilter<DateRange> filter = set.getFilter();
						DateRange dateRange = filter.getQuery();
						if(dateRange.getEq() != null && !dateRange.getEq().isEmpty() && dateRange.getEq().equals(valueString)){//满足条件
							setLabel(set.getTitle());
							break;
						}
					}
				}
			}
		}
		// gte and lte are read even when eq was present, so value and the range can both be set.
		// getPushData then sends only eq. lastValue is never reset here.
		valueString = jsonObj.optString(GTE);
		if(!TextUtils.isEmpty(valueString))
		{
			this.startDate=valueString;
		}
		valueString = jsonObj.optString(LTE);
		if(!TextUtils.isEmpty(valueString))
		{
			this.endDate=valueString;
		}
	}
}
