package com.bratelin.model.appvalue.value;

import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A related item offered or chosen in a relation field (item_id and title, with the item's field
 * values that fill the fields bound to the relation); equal by item id.
 */
public class AppValueRelationshipValue extends AbstractValue{
	private static final long serialVersionUID = -3470192871563205618L;
	private int itemId;
	private String title;
	private ArrayList<Field> fields;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	/**
	 * The same field values, under the name the single relation view reads.
	 */
	public ArrayList<Field> getNativeFields() {
		return fields;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(itemId);
		data.put("in", ids);
		return data;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AppValueRelationshipValue && ((AppValueRelationshipValue) o).itemId == itemId;
	}

	@Override
	public int hashCode() {
		return itemId;
	}
}
