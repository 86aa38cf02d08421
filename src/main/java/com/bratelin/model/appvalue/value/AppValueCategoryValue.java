/*
 * Models one option of a category filter field. getPushData turns the option into the filter sent
 * for it, and equals/hashCode let collections of chosen options treat two options with the same id
 * as one.
 */
package com.bratelin.model.appvalue.value;

import com.jalsalio.sdk.domain.field.value.AbstractValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One option of a category filter field (id and text); equal by id.
 */
public class AppValueCategoryValue extends AbstractValue{
	private static final long serialVersionUID = 2204958326427161707L;
	private int id;
	private String text;

	public int getId() {
		return id;
	}

	/**
	 * The Integer is unboxed into an int, so passing null throws NullPointerException.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		// An option with id 7 gives {"in": [7]}. Only this option's id goes in the list.
		data.put("in", ids);
		return data;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so two options with the same id but different text are equal.
		// hashCode returns the id to match.
		return o instanceof AppValueCategoryValue && ((AppValueCategoryValue) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
