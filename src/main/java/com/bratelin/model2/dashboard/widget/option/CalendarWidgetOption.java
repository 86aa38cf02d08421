/*
 * Holds the settings of a calendar widget: the table and default field to show, a base filter, a
 * sort order, an optional quick filter and two display flags.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;

import java.util.ArrayList;

public class CalendarWidgetOption extends WidgetOption {
	/**
	 * Kept as a String, unlike the int table_id beside it and the int ids used in the other
	 * options.
	 */
	private String field_id;   // 默认显示字段id
	private int table_id;
	private Filter.And filter;
	private ArrayList<Filter.FilterSort> order_by;

	private QuickFilter quickFilter;


	public Filter.And getFilter() {
		return filter;
	}

	public void setFilter(Filter.And filter) {
		this.filter = filter;
	}

	public QuickFilter getQuickFilter() {
		return quickFilter;
	}

	public void setQuickFilter(QuickFilter quickFilter) {
		this.quickFilter = quickFilter;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getField_id() {
		return field_id;
	}

	public void setField_id(String field_id) {
		this.field_id = field_id;
	}

	public boolean isDisplay_create() {
		return display_create;
	}

	public void setDisplay_create(boolean display_create) {
		this.display_create = display_create;
	}

	public boolean isDisplay_search() {
		return display_search;
	}

	public void setDisplay_search(boolean display_search) {
		this.display_search = display_search;
	}

	public ArrayList<Filter.FilterSort> getOrder_by() {
		return order_by;
	}

	public void setOrder_by(ArrayList<Filter.FilterSort> order_by) {
		this.order_by = order_by;
	}

	/**
	 * Both flags default to false until set.
	 */
	private boolean display_search;
	private boolean display_create;

	/**
	 * Omits quickFilter, so logged output never shows it.
	 */
	@Override
	public String toString() {
		return "CalendarWidgetOption{" +
				"table_id=" + table_id +
				", field_id='" + field_id + '\'' +
				", display_create=" + display_create +
				", display_search=" + display_search +
				", filter=" + filter +
				", order_by=" + order_by +
				'}';
	}
}
