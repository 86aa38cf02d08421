package com.jalsalio.sdk.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Statistics about newly retrieved data.
 * <p>
 * Has metadata about the number of retrieved new data entities, so as the
 * <code>Domain</code> class has the actual information about each entity.
 * </p>
 */
public class UnreadCount {

	/**
	 * "new" is a Java keyword and cannot be a field name, so the key is mapped onto unreadCount.
	 */
	@SerializedName("new")
	private String unreadCount;

	public String getNewCount() {
		return unreadCount;
	}

	public void setNewCount(String newCount) {
		this.unreadCount = newCount;
	}

}
