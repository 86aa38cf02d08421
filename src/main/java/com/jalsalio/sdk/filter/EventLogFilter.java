/*
 * Sets only the v2/log base path and adds no segments or parameters of its own.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class EventLogFilter extends Filter {
    public EventLogFilter() {
        super("v2/log");
    }
}
