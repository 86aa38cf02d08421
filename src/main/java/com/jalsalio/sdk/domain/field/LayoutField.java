/*
 * Field used for layout kinds such as separators and sub-table areas, which carry no values. Its
 * value operations do nothing, and its push methods return null. Its identity is the string
 * layoutFieldId, which setFieldId keeps in step with fieldId and which drives getFieldId, equals
 * and hashCode.
 */
package com.jalsalio.sdk.domain.field;

import android.text.TextUtils;

import com.jalsalio.sdk.domain.field.configuration.LayoutConfiguration;

import java.util.HashMap;
import java.util.List;

public final class LayoutField extends Field {
	private String layoutFieldId;

	public String getLayoutFieldId() {
		// Falls back to the inherited numeric id, rendered as text, while no string id is set.
		return TextUtils.isEmpty(layoutFieldId) ? String.valueOf(super.getFieldId()) : layoutFieldId;
	}

	public void setLayoutFieldId(String layoutFieldId) {
		this.layoutFieldId = layoutFieldId;
	}

	public LayoutConfiguration getConfig() {
		return config;
	}

	public void setConfig(LayoutConfiguration config) {
		this.config = config;
	}

	private LayoutConfiguration config;

	@Override
	public long getFieldId() {
		// Parses the string id when one is set ("15" gives 15), so a non-numeric value given to
		// setLayoutFieldId makes this throw NumberFormatException.
		return TextUtils.isEmpty(layoutFieldId) ? super.getFieldId() : Long.parseLong(layoutFieldId);
	}

	public LayoutField(String key) {
		super(key);
	}

	@Override
	public void addValues(Object values) {

	}

	@Override
	public void clearValues() {

	}

	@Override
	public Lock getLock() {
		// Returns a fresh all-zero Lock on every call, so a lock set through setLock is never
		// returned here.
		return new Lock();
	}

	@Override
	public List<? extends Pushable> getPushables() {
		return null;
	}

	@Override
	public HashMap<String, Object> getPushData(HashMap<String, Object> pushData) {
		return null;
	}

	public HashMap<String, Object> getPushData() {
		return null;
	}

	@Override
	public void setFieldId(Long fieldId) {
		super.setFieldId(fieldId);
		setLayoutFieldId(String.valueOf(fieldId));
	}

	/**
	 * This method and hashCode read layoutFieldId directly, so it must be set, for example through
	 * setFieldId, before the field is compared or put into a hash collection.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LayoutField that = (LayoutField) o;

		return layoutFieldId.equals(that.layoutFieldId);

	}

	@Override
	public int hashCode() {
		return layoutFieldId.hashCode();
	}
}
