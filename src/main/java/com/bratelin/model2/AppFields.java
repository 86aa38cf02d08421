/*
 * Groups the field values of one app id and collects them into push-ready structures, either a
 * list of maps or a single map.
 */
package com.bratelin.model2;

import com.bratelin.model.appvalue.field.AppValueField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppFields {
	private int appId;

	private List<AppValueField> fields;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public List<AppValueField> getFields() {
		return fields;
	}

	public void setFields(List<AppValueField> fields) {
		this.fields = fields;
	}

	/**
	 * Passes one shared list to every field in list order, so whatever each field adds lands in a
	 * single result. A null field list throws NullPointerException.
	 */
	public ArrayList<HashMap<String, Object>> getViewPushable() {
		ArrayList<HashMap<String, Object>> data = new ArrayList();

		for (AppValueField pair : fields) {
			pair.getViewPushData(data);
		}
		return data;
	}


	/**
	 * Works like getViewPushable but shares one HashMap, so if two fields write the same key, the
	 * later field's value wins.
	 */
	public HashMap<String, Object> getScreeningPushable() {
		HashMap<String, Object> data = new HashMap();

		for (AppValueField pair : fields) {

			pair.getScreeningPushData(data);
		}
		return data;
	}
}
