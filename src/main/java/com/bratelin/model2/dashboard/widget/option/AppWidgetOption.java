/*
 * Holds the settings of a widget that embeds an app component: ids of the app, application, table
 * and component, a ticket string, and a nested Component with its own ids plus name, image and
 * address strings. The option and its Component keep separate copies of the four ids. Nothing here
 * keeps those copies in step, so a setter on one leaves the other unchanged.
 */
package com.bratelin.model2.dashboard.widget.option;

import java.io.Serializable;

public class AppWidgetOption extends WidgetOption {
	private int app_id;
	private int application_id;
	private int table_id;

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	private int component_id;

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getApplication_id() {
		return application_id;
	}

	public void setApplication_id(int application_id) {
		this.application_id = application_id;
	}

	public int getComponent_id() {
		return component_id;
	}

	public void setComponent_id(int component_id) {
		this.component_id = component_id;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	private String ticket;
	private Component component;

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}

	/**
	 * A non-static inner class, so each instance carries a reference to its enclosing
	 * AppWidgetOption and must be created through one, as outer.new Component(); reflective
	 * construction also needs that outer instance.
	 */
	public class Component implements Serializable {
		private String name;
		private int app_id;
		private int table_id;
		private int application_id;
		private int component_id;

		public int getTable_id() {
			return table_id;
		}

		public void setTable_id(int table_id) {
			this.table_id = table_id;
		}

		public int getApp_id() {
			return app_id;
		}

		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}

		public int getApplication_id() {
			return application_id;
		}

		public void setApplication_id(int application_id) {
			this.application_id = application_id;
		}

		public int getComponent_id() {
			return component_id;
		}

		public void setComponent_id(int component_id) {
			this.component_id = component_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getView_addr() {
			return view_addr;
		}

		public void setView_addr(String view_addr) {
			this.view_addr = view_addr;
		}

		public String getSettings_addr() {
			return settings_addr;
		}

		public void setSettings_addr(String settings_addr) {
			this.settings_addr = settings_addr;
		}

		public String getDetail_addr() {
			return detail_addr;
		}

		public void setDetail_addr(String detail_addr) {
			this.detail_addr = detail_addr;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		/**
		 * The address and image strings are stored as given; nothing here parses or checks them.
		 */
		private String view_addr;
		private String settings_addr;
		private String detail_addr;
		private String image;
	}

}
