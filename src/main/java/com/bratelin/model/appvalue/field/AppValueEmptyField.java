/*
 * Null-object field for undefined types: it holds no data, clears nothing, exports null from every
 * push method, reports zero items and no values, and ignores parse input. Inherited value
 * accessors still throw FieldTypeMismatchException.
 */
package com.bratelin.model.appvalue.field;

import com.bratelin.model2.post.Filter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 * @Description:APP默认值实体类
 * @ClassName: AppValueEmptyField
 */
public final class AppValueEmptyField extends AppValueField {

	private static final long serialVersionUID = -8070066486970717624L;

	public AppValueEmptyField() {
		super();
	}

	@Override
	public void clearValues() {
	}

	@Override
	public HashMap<String, Object> getScreeningPushData(HashMap<String, Object> map) {
		// Returns null rather than the passed map, so callers must check for null before using the
		// result.
		return null;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData(ArrayList<HashMap<String, Object>> list) {
		return null;
	}
	@Override
	public Filter.FilterItem getScreeningPushData() {
		return null;
	}
	@Override
	public ArrayList<HashMap<String, Object>> getViewPushData() {
		return null;
	}

	@Override
	public int getFieldItemCount() {
		return 0;
	}

	@Override
	public boolean hasValues() {
		return false;
	}

	@Override
	public String valuesToString() {
		return null;
	}

	@Override
	public void filterParse(String dslStr) throws JSONException {

	}
}
