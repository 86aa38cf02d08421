/*
 * A chosen category option, held as a Data object that carries id, name, color, status and
 * selected. The CategoryValue getters and setters read and write that same Data, so a change made
 * through either is seen by every holder of that Data. Only the id is pushed.
 */
package com.jalsalio.sdk.domain.field.value;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A chosen option of a category field.
 */
public class CategoryValue extends AbstractValue {

	/**
	 * One option of a category field: id, name, color; selected and status are used while
	 * picking and editing the options.
	 */
	public static class Data implements Serializable {
		private long id;
		private String name;
		private String color;
		private String status;
		private boolean selected;

		/**
		 * Only the id is set here; name, color and status stay null and selected false until their
		 * setters run.
		 */
		public Data(long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override
		public String toString() {
			// Gives the option's name, so a Data with no name yet prints as null.
			return name;
		}
	}

	private Data value;

	/**
	 * Keeps the given Data itself, not a copy; a null Data makes every accessor below throw
	 * NullPointerException.
	 */
	public CategoryValue(Data data) {
		this.value = data;
	}

	public Data getData() {
		return value;
	}

	public long getId() {
		return value.id;
	}

	public void setId(long id) {
		value.id = id;
	}

	public String getName() {
		return value.name;
	}

	public void setName(String name) {
		value.name = name;
	}

	public String getColor() {
		return value.color;
	}

	public void setColor(String color) {
		value.color = color;
	}

	public void setStatus(String status) {
		value.status = status;
	}

	public void setSelected(boolean selected) {
		value.selected = selected;
	}

	@Override
	public HashMap<String, Object> getPushData() {
		HashMap<String, Object> data = new HashMap<>();
		// For option id 42 the data is "value" mapped to the boxed long 42.
		data.put("value", value.id);
		return data;
	}
}
