/*
 * A user field value, built either empty or from a Profile, with id, name and avatar set
 * separately. getPushData sends only user_id.
 */
package com.jalsalio.sdk.domain.field.value;

import java.util.HashMap;

import bratelin.api.user.Profile;

/**
 * A member chosen in a user field.
 */
public class UserValue extends AbstractValue {

	private long user_id;
	private String name;
	private String avatar;
	private Profile value;

	public UserValue() {
	}

	/**
	 * Stores only the profile; user_id, which getPushData sends, stays 0 until setUserId is
	 * called.
	 */
	public UserValue(Profile profile) {
		this.value = profile;
	}

	public long getUserId() {
		return user_id;
	}

	public void setUserId(long userId) {
		this.user_id = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Profile getValue() {
		return value;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		data.put("value", getUserId());
		return data;
	}
}
