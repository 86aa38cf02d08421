/*
 * Configuration for a contact field that writes the chosen users' names into a list row. setView
 * branches on the type string: "single" shows the first user, "multi" joins every name with ", "
 * and adds a count suffix when there is more than one, and any other type sets empty text.
 * getUserValue supplies each name, falling back to ContactsManager2 lookups when a value carries
 * none.
 */
package com.jalsalio.sdk.domain.field.configuration;

import android.view.View;

import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.RichListItemViewHolder;
import com.bratelin.model2.User;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.AbstractValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ContactConfiguration extends AbstractConfiguration {
	public static final String TYPE_SINGLE = "single";

	public static final String TYPE_MULTI = "multi";

	private String type;

	private final UserValue default_value = null;

	private ContactSettings settings = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public UserValue getDefaultValue() {
		return default_value;
	}

	public ContactSettings getSettings() {
		return settings;
	}


	
	@Override
	public void setView(AbstractConfiguration configuration, List<AbstractValue> valueList, RichListItemViewHolder itemViewHolder) {
		
		// With no values it returns without touching the row, so earlier text stays.
		if (valueList == null || valueList.size() == 0) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		if (TYPE_SINGLE.equals(getType())) {

			sb.append(getUserValue((UserValue)valueList.get(0)));

		} else if (TYPE_MULTI.equals(getType())) {

			if (valueList.size() > 1) {

				for(AbstractValue value : valueList){
					sb.append(getUserValue((UserValue)value)).append(", ");
				}
				// Drops the trailing ", ": "Ann, Bo, " becomes "Ann, Bo".
				sb.deleteCharAt(sb.length()-1);
				sb.deleteCharAt(sb.length()-1);

				itemViewHolder.mTvContentSurfix.setVisibility(View.VISIBLE);
				itemViewHolder.mTvContentSurfix.setText(" "+valueList.size()+"人");
			} else {
				sb.append(getUserValue((UserValue)valueList.get(0)));

			}
		}

		if (itemViewHolder != null && itemViewHolder.mTvContent != null) {
			itemViewHolder.mTvContent.setText(sb.toString());
		}
	}

	private String getUserValue(UserValue value){
		String result = value.getName();
		
		if(result == null){
			// The user id is narrowed to int for the lookup; when no user matches, the name from
			// the no-argument getUser() is used instead.
			User user = ContactsManager2.getInstance().getUser((int) value.getUserId());
			if(user==null){
				result = ContactsManager2.getInstance().getUser().getName();
			}else{
				result = user.getName();
			}
		}
		
		return result;

	}
	
	@SuppressWarnings("serial")
	public static final class ContactSettings implements Serializable {

		private final String type = null;

		private final List<UserField.Type> valid_types = null;

		public String getType() {
			return type;
		}

		public List<UserField.Type> getValidTypes() {
			// Returns a copy on each call; a null valid_types list throws NullPointerException
			// here.
			return new ArrayList<>(valid_types);
		}
	}
}
