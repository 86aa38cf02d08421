/*
 * Builds the paths for table work under "v2/": listing a space's tables, creating one in a space,
 * fetching or deleting by id, updating preferences, paging shares, parsing a filter and
 * authorizing permissions. Every method adds segments to this filter and returns the same instance
 * so calls can be chained.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class TableFilter extends Filter {

	public TableFilter() {
		super("v2/");
	}

	public TableFilter withSpaceIdEnd(long spaceId) {
		addPathSegment("tables");
		addLineSegment();
		addPathSegment("space");
		addPathSegment(Long.toString(spaceId));
		return this;
	}
	
	/**
	 * Same segments as withSpaceIdEnd, except that it starts with singular "table" instead of
	 * "tables".
	 */
	public TableFilter createTable(long spaceId) {
		addPathSegment("table");
		addLineSegment();
		addPathSegment("space");
		addPathSegment(Long.toString(spaceId));
		return this;
	}
	
	public TableFilter withTableId(long appId) {
		addPathSegment("table");
		addLineSegment();
		addPathSegment(Long.toString(appId));
		return this;
	}
	
	/**
	 * Builds exactly the same segments as withTableId; the two differ only in name.
	 */
	public TableFilter withDeleteAppId(long tableId) {
		addPathSegment("table");
		addLineSegment();
		addPathSegment(Long.toString(tableId));
		return this;
	}
	
	public TableFilter updateShare(long tableId) {
		addPathSegment("table");
		addLineSegment();
		addPathSegment(String.valueOf(tableId));
		addPathSegment("update_preference");
		return this;
	}
	
	/**
	 * Calls addLineSegment twice, once after "table_shares" and once after "table". Limit and
	 * offset are query parameters, e.g. limit 20 and offset 40 ask for the third page of twenty.
	 */
	public TableFilter withTableShares(long tableId,int limit,int offset) {
		addPathSegment("table_shares");
		addLineSegment();
		addPathSegment("table");
		addLineSegment();
		addPathSegment(String.valueOf(tableId));
		addQueryParameter("limit", String.valueOf(limit));
		addQueryParameter("offset", String.valueOf(offset));
		return this;
	}
	
	public TableFilter updateItemTitle(long tableId){
		addPathSegment("table");
		addLineSegment();
		// setNewUri runs after "table" and the line segment are added and before the id, so
		// whatever it does to the accumulated state happens before the id and "update_preference"
		// are appended.
		setNewUri("v2/table/");
		addPathSegment(String.valueOf(tableId));
		addPathSegment("update_preference");
		return this;
	}
	public TableFilter withTableIdByFilterParse(int tableId){
		addPathSegment("table");
		addLineSegment();
		addPathSegment(String.valueOf(tableId));
		addPathSegment("filter");
		addPathSegment("parse");
		return this;
	}
	
	/**
	 * Adds "permissions" and "table" back to back, with the line segment only after "table", then
	 * the id and "authorize".
	 */
	public TableFilter updatePermission(long appId) {
		addPathSegment("permissions");
		addPathSegment("table");
		addLineSegment();
		addPathSegment(Long.toString(appId));
		addPathSegment("authorize");
		return this;
	}
}
