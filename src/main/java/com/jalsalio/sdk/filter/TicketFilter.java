/*
 * Supplies only the "v2/ticket" base path, with no extra segments or parameters.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class TicketFilter extends Filter {
	public TicketFilter() {
		super("v2/ticket");
	}
}
