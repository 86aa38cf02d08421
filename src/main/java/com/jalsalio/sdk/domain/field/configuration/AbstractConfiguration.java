/*
 * Base for field configurations: optional label, description, position, visibility, requirement
 * and edit flags, each read through a getter that turns null into a fixed default, plus a layout
 * column count. Subclasses override setView to fill a list-row view holder from a field's values;
 * the version here does nothing.
 */
package com.jalsalio.sdk.domain.field.configuration;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractConfiguration implements Serializable {

	private static final long serialVersionUID = -3832062221696076486L;

	private final Integer delta = null;

	private final String description = null;

	private final String label = null;

	private final Boolean hidden = null;

	private final Boolean required = null;

	private final Boolean visible = null;
	
	private final Boolean allowUserModify = null;

	private Integer mLayoutSize = null;// 1个，2个，3个

	public int getLayoutSize() {

		return (null == mLayoutSize) ? 0 : mLayoutSize;
	}

	public String getDescription() {

		return description;
	}

	public String getLabel() {

		return label;
	}

	public int getPosition() {

		// An unset position is reported as -1.
		return delta != null ? delta : -1;
	}

	public boolean isHidden() {

		return hidden != null ? hidden.booleanValue() : false;
	}

	public boolean isRequired() {

		return required != null ? required.booleanValue() : false;
	}

	/**
	 * Visible and user-modify default to true when unset, while hidden and required default to
	 * false.
	 */
	public boolean isVisible() {

		return visible != null ? visible.booleanValue() : true;
	}
	
	public boolean getAllowUserModify() {

		return allowUserModify != null ? allowUserModify.booleanValue() : true;
	}

	
	
	public void setView(AbstractConfiguration configuration,List<AbstractValue> valueList,
			RichListItemViewHolder itemViewHolder) {
		
		
	}

	public void setLayoutSize(int layoutSize) {
		// 0 is stored as null and read back as 0, so both mean unset; any other value is kept as
		// given.
		mLayoutSize = ((layoutSize == 0) ? null : layoutSize);
	}
}
