/*
 * Contract for fields that count, test, print and parse their filter values.
 */
package com.bratelin.model.appvalue.field;

import org.json.JSONException;

public interface FieldItemCount {
	public int getFieldItemCount();
	
	public boolean hasValues();
	
	public String valuesToString();
	public void filterParse(String json) throws JSONException;
}
