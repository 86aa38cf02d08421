/*
 * Holds the default users of a user field in a list that starts empty; getUsers returns that live
 * list, which callers fill directly.
 */
package com.jalsalio.sdk.domain.field.value;

import java.util.ArrayList;
import java.util.List;

/**
 * Default members of a user field.
 */
public class UserDefaultValue extends RelationshipDefaultSettingValue {

	private List<UserValue> users = new ArrayList<UserValue>();

	public List<UserValue> getUsers() {
		return users;
	}
}
