/*
 * Configuration for a date or date-time field that writes the first value's string into a list
 * row. The Type enum pairs each kind with its string form. DateSettings holds calendar,
 * end-time-required and type options, and a null calendar is read as false.
 */
package com.jalsalio.sdk.domain.field.configuration;

import android.text.TextUtils;

import com.bratelin.model2.RichListItemViewHolder;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.DateValue;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class DateConfiguration extends AbstractConfiguration {

	public enum Type {

		DATE("date"), DATE_TIME("datetime");

		public final String name;

		private Type(String name) {

			this.name = name;
		}
	}

	private String type;

	private final DateValue defaultValue = null;

	private final DateSettings settings = null;

	public DateConfiguration() {

		super();
	}

	public DateConfiguration(String type) {

		super();
		this.type = type;
	}

	public String getType() {

		return type;
	}

	public void setType(String type) {

		this.type = type;
	}

	public DateValue getDefaultValue() {

		return defaultValue;
	}

	public DateSettings getSettings() {

		return settings;
	}

	public static final class DateSettings implements Serializable {

		private Boolean calendar = null;

		private boolean endTimeRequired = false;
		
		private String type = null;

		public boolean isCalendar() {

			return calendar != null ? calendar.booleanValue() : false;
		}

		public Boolean getCalendar() {
			return calendar;
		}

		public void setCalendar(Boolean calendar) {
			this.calendar = calendar;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean isEndTimeRequired() {
			return endTimeRequired;
		}

		public void setEndTimeRequired(boolean endTimeRequired) {
			this.endTimeRequired = endTimeRequired;
		}
	}

	@Override
	public void setView(AbstractConfiguration configuration,
			List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {

		// Only the first value is used; with no values or an empty string, the view is left as it
		// was.
		if (valueList == null || valueList.size() == 0) {
			return;
		}
		
		String time = ((DateValue) valueList.get(0)).getValue();
		if (TextUtils.isEmpty(time)) {
			return;
		}
		

		// A ten-character date-only string keeps size 14; longer strings, such as ones with a time
		// part, drop to 10 only in a three-column layout. Both branches set a size, so each bound
		// value resets whatever size an earlier call left.
		if (getLayoutSize() == 3 && time.length()>10) {
			itemViewHolder.mTvContent.setTextSize(10);
		}else{
			itemViewHolder.mTvContent.setTextSize(14);
		}
		
		itemViewHolder.mTvContent.setText(time);
	}
}
