/*
 * Holds the settings of a multi-value statistic widget: the source table, an aggregation string, a
 * Name and a base filter, with a toString that lists all four for logs.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.Name;
import com.bratelin.model2.post.Filter;

public class MultiStatWidgetOption extends WidgetOption {

	private int table_id;
	/**
	 * Free text; no value is checked here.
	 */
	private String aggregation;
	private Name name;
	private Filter.And filter;

	public Filter.And getFilter() {
		return filter;
	}

	public void setFilter(Filter.And filter) {
		this.filter = filter;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getAggregation() {
		return aggregation;
	}

	public void setAggregation(String aggregation) {
		this.aggregation = aggregation;
	}

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "MultiStatWidgetOption{" +
				"table_id=" + table_id +
				", aggregation='" + aggregation + '\'' +
				", name=" + name +
				", filter=" + filter +
				'}';
	}
}
