package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.internal.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索对象
 *
 */
public class Search implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every new Search reports "item" until setType replaces it.
	 */
	private String type = "item"; // "item",
	private Item data; // {},

	/* ************************************** */
	/* ********* General Getters & Setters ********* */
	/* ************************************* */

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Item getData() {
		return data;
	}

	public void setData(Item data) {
		this.data = data;
	}

	public static class FilterData {

		/**
		 * Paging starts at offset 0 with at most 20 results unless setLimit or setOffset change
		 * it.
		 */
		public static final transient int DEFAULT_LIMIT = 20;
		public static final transient int DEFAULT_OFFSET = 0;

		private Map<String, Object> query; // 搜索的query
		private boolean sort_desc = false;
		private int limit = DEFAULT_LIMIT;
		private int offset = DEFAULT_OFFSET;
		private String sort_by = "modified_on";

		public FilterData() {
			query = new HashMap<String, Object>();
		}

		public void addConstraint(String key, Object value) {
			// The pair is dropped silently when the value is null or the key fails Utils.notEmpty.
			// A repeated key overwrites the earlier value.
			if (Utils.notEmpty(key) && value != null) {
				query.put(key, value);
			}
		}

		public Object getConstraint(String key) {
			return query.get(key);
		}

		/**
		 * Tells whether the stored constraints mandates a descending order of
		 * the results or not.
		 *
		 * @return A boolean value telling whether the stored constraints
		 *         mandates a descending order of the results or not
		 */
		public boolean isSort_desc() {
			return Utils.getNative(sort_desc, false);
		}

		/**
		 * Sets the stored constraints to mandate a descending order of the
		 * results or not.
		 *
		 * @param desc The descending constraint. TRUE for descending, FALSE
		 *             for not.
		 */
		public void setSort_desc(boolean desc) {
			this.sort_desc = desc;
		}

		/**
		 * Gets the stored limit.
		 *
		 * @return An int value holding the stored limit
		 */
		public int getLimit() {
			return Utils.getNative(limit, 0);
		}

		/**
		 * Sets the stored limit.
		 *
		 * @param limit The Limit value to set
		 */
		public void setLimit(int limit) {
			this.limit = limit;
		}

		/**
		 * Gets the stored offset.
		 *
		 * @return An int value holding the stored offset
		 */
		public int getOffset() {
			return Utils.getNative(offset, 0);
		}

		/**
		 * Sets the stored offset.
		 *
		 * @param offset The offset value to set
		 */
		public void setOffset(int offset) {
			this.offset = offset;
		}

		/**
		 * Gets the stored OrderBy constraint.
		 *
		 * @return A string value specifying the constraint, which the returned
		 *         items should be ordered by
		 */
		public String getSort_by() {
			return sort_by;
		}

		/**
		 * Sets the OrderBy constraint to the Filter
		 *
		 * @param sort_by A string value specifying the constraint, which the
		 *                returned items should be ordered by
		 */
		public void setSort_by(String sort_by) {
			this.sort_by = sort_by;
		}

		/**
		 * Returns the removed value, or null when the key was absent.
		 */
		public Object removeConstraint(String key) {
			return query.remove(key);
		}

		public boolean hasConstraint(String key) {
			return query.containsKey(key);
		}

	}

	public static class FilterResult {

		private final Count counts = null; // 搜索结果的count
		private final List<Search> results = null; // 搜索的结果

		public Count getCounts() {
			return counts;
		}

		public List<Search> getResults() {
			// Never returns null, and always returns a fresh copy. Changing the returned list
			// leaves the stored results untouched.
			return results == null ? new ArrayList<Search>() : new ArrayList<Search>(results);
		}

		/* ****************************************** */
		/* ********************* Inner Classes ********************** */
		/* ***************************************** */

		public static class Count {

			private final Integer items = null; // 搜索结果的item的count

			public Integer getCounts() {
				// A missing item count reads as 0 rather than null.
				return Utils.getNative(items, 0);
			}

		}

	}

}
