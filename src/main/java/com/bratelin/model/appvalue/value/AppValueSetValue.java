package com.bratelin.model.appvalue.value;

import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;

/**
 * One choice of the "filled / not filled" filter: value true means filled.
 */
public class AppValueSetValue extends AbstractValue{
	private static final long serialVersionUID = -1460938251736617740L;
	private boolean value;
	private boolean hasSelected;

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public boolean isHasSelected() {
		return hasSelected;
	}

	public void setHasSelected(boolean hasSelected) {
		this.hasSelected = hasSelected;
	}

	/**
	 * {"em": false} for filled, {"em": true} for not filled.
	 */
	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("em", !value);
		return data;
	}
}
