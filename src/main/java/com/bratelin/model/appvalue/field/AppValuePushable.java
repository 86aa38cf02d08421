/*
 * Declares how a field reports its state: as view configuration appended to a list, or as
 * screening data written into a map or built as a Filter.FilterItem.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model2.post.Filter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 定义字段需要推送配置时必须实现的接口方法
 */
public interface AppValuePushable {
	/**
	 * 根据是否已经填写来获取视图初始化配置
	 */
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> push);

	/**
	 * 根据是否已经填写来获取视图初始化配置
	 */
	public ArrayList<HashMap<String, Object>> getViewPushData();

	/**
	 * 筛选时推送 格式：{"field":"","query":""}
	 */
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> push);

	/**
	 * 筛选时推送 格式：{"field":"","query":""}
	 */
	public Filter.FilterItem getScreeningPushData();

	public Filter.FilterItem getSelectedPushData();
}
