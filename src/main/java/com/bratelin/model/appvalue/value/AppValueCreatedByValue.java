/*
 * Wraps a CreatedBy as a filter value. Equality is by user id, and the value supplies no push
 * data.
 */
package com.bratelin.model.appvalue.value;

import com.bratelin.model.CreatedBy;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.HashMap;

public class AppValueCreatedByValue extends AbstractValue{
	private CreatedBy value;
	private static final long serialVersionUID = 916581324797143245L;
	
	public AppValueCreatedByValue(CreatedBy option)
	{
		this.value=option;
	}
	
	public CreatedBy getValue() {
		return value;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		// Returns null, not an empty map, so callers must check for null.
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof AppValueCreatedByValue)
		{
			AppValueCreatedByValue dest=(AppValueCreatedByValue)o;
			// Equal only when both sides wrap a CreatedBy and getUserId compares with ==. A null
			// CreatedBy on either side is never equal, not even to itself.
			if(dest.value!=null&&value!=null&&dest.value.getUserId()==value.getUserId())
			return true;
			else
				return false;
		}
		return false;
	}
}
