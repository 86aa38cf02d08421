/*
 * Holds an app's descriptive data for Gson to fill from JSON or write back to it. Plain fields
 * bind under their own names, while appOrder binds to the key "order" through its annotation. Icon
 * settings sit in the nested Config object, and subscription details in the separate inner
 * Subscription type.
 */
package com.jalsalio.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class App {

	// Basic
	// --------------------------------------------------------------------------------------------

	private String name; // 名称

	/**
	 * Gson reads and writes this field under the JSON key "order" instead of the Java field name.
	 */
	@SerializedName("order")
	private int appOrder;

	private String status; // 状态

	/**
	 * Boxed Integer, so an id missing from the JSON stays null rather than becoming 0.
	 */
	private Integer appId; // app的id

	private Integer spaceId; // 组织id

	private String itemName; // item_name

	/**
	 * Primitive booleans default to false when their key is absent.
	 */
	private boolean subscribed;

	private boolean pinned;

	private String spaceName;

	/**
	 * Stays null when the JSON has no config object.
	 */
	private Config config;

	// getter setter
	// ----------------------------------------------------------------------------------------

	/* ************************************** */
	/* ********* General Getters & Setters ********* */
	/* ************************************* */

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getAppId() {
		return appId;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public Integer getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(Integer spaceId) {
		this.spaceId = spaceId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Static nested class, so Gson or callers can create it without an enclosing App.
	 */
	public static class Config {
		private int iconId;
		private String iconColor;

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getIconColor() {
			return iconColor;
		}

		public void setIconColor(String iconColor) {
			this.iconColor = iconColor;
		}

	}

	/**
	 * Non-static inner class: each instance holds a reference to an enclosing App and is built in
	 * code as app.new Subscription().
	 */
	public class Subscription {
		/**
		 * Underscored names match JSON keys directly under Gson's default field naming.
		 */
		private String subscription_id;
		private String started_on;
		private int ref_id;

		public String getSubscription_id() {
			return subscription_id;
		}

		public void setSubscription_id(String subscription_id) {
			this.subscription_id = subscription_id;
		}

		public String getStarted_on() {
			return started_on;
		}

		public void setStarted_on(String started_on) {
			this.started_on = started_on;
		}

		public int getRef_id() {
			return ref_id;
		}

		public void setRef_id(int ref_id) {
			this.ref_id = ref_id;
		}

	}

}
