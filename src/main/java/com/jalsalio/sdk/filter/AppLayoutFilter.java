/*
 * Builds the request path for one table's mobile layout by appending the app id to the fixed
 * v2/mobile_table_layout/table/ base.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class AppLayoutFilter extends Filter {
    public AppLayoutFilter() {
        super("v2/mobile_table_layout/table/");
    }

    public AppLayoutFilter withAppId(long appId) {
        addPathSegment(String.valueOf(appId));
        return this;
    }
}
