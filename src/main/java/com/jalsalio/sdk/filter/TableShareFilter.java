/*
 * Builds paths under the "v2/table_share/" base, either for one table share by its id or for the
 * shares of a given table.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class TableShareFilter extends Filter {

	public TableShareFilter() {
		super("v2/table_share/");
	}
	
	public TableShareFilter withTableShareId(int tableShareId){
		addPathSegment(String.valueOf(tableShareId));
		return this;
	}
	public TableShareFilter withTableId(int tableId){
		addPathSegment("table");
		addLineSegment();
		addPathSegment(String.valueOf(tableId));
		return this;
	}
}
