/*
 * Holds the settings of a dashboard widget of type SEARCH: a search built from one word, plus an
 * optional filter, sort order, offset and day, each kept in a plain mutable field behind a getter
 * and setter.
 */
package com.bratelin.model2.dashboard;

import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

public class SearchWidget extends Widget implements Serializable
{
	
	private Filter.Search search;
	private List<Filter.FilterSort> orderBy;
	private Filter.And filter;
	private int offset;
	private String day;
	
	
	/**
	 * Only search is set here. orderBy, filter and day stay null, and offset stays 0, until their
	 * setters are called.
	 */
	public SearchWidget(String word){
		search = new Filter.Search(new String[]{word});
	}
	
	
	
	public Filter.Search getSearch() {
		return search;
	}
	public void setSearch(Filter.Search search) {
		this.search = search;
	}
	public List<Filter.FilterSort> getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(List<Filter.FilterSort> orderBy) {
		this.orderBy = orderBy;
	}
	public Filter.And getFilter() {
		return filter;
	}
	public void setFilter(Filter.And filter) {
		this.filter = filter;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	@Override
	public Type getType() {
		return Type.SEARCH;
	}
	
	
	
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	
	
	
}
