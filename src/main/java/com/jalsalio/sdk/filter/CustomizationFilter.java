/*
 * Builds the customization path for one table under v2/customization/: table, then an
 * addLineSegment call, then the table id.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class CustomizationFilter extends Filter {

    public CustomizationFilter() {
        super("v2/customization/");
    }

    public CustomizationFilter getApp(long tableId) {
        addPathSegment("table");
        addLineSegment();
        addPathSegment(String.valueOf(tableId));
        return this;
    }

}
