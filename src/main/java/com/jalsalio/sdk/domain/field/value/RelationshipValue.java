/*
 * A record picked in a relationship field: a Data of item id and title, plus the table and app ids
 * it belongs to. Setters write through to the shared Data, and getPushData, like
 * RelationshipField's own push data, sends only the item id.
 */
package com.jalsalio.sdk.domain.field.value;

import com.bratelin.model.appvalue.value.AppValueRelationshipValue;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An item of another table picked in a relationship field.
 */
public class RelationshipValue extends AbstractValue {

	/**
	 * Item id and title are set together at construction; only RelationshipValue's setters change
	 * them afterwards.
	 */
	public static class Data implements Serializable {
		private String item_id;
		private String title;

		public Data(String itemId, String title) {
			this.item_id = itemId;
			this.title = title;
		}

		public String getItemId() {
			return item_id;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Held by reference, not copied; a null Data makes the item id and title accessors throw
	 * NullPointerException.
	 */
	private Data value;
	private long table_id;
	private long app_id;
	private AppValueRelationshipValue appValueRelationshipValue;

	public RelationshipValue(Data data) {
		this.value = data;
	}

	public String getItemId() {
		return value.item_id;
	}

	public void setItemId(String itemId) {
		value.item_id = itemId;
	}

	public String getTitle() {
		return value.title;
	}

	public void setTitle(String title) {
		value.title = title;
	}

	public long getTableId() {
		return table_id;
	}

	public void setTableId(long tableId) {
		this.table_id = tableId;
	}

	public long getAppId() {
		return app_id;
	}

	public AppValueRelationshipValue getAppValueRelationshipValue() {
		return appValueRelationshipValue;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		// Table id and app id are not pushed; only the item id is.
		data.put("value", value.item_id);
		return data;
	}
}
