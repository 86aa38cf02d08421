/*
 * Builds navigation paths under v2/navigation by appending a type and a reference id as two raw
 * segments, in that order.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class NavigationFilter extends Filter {
    public NavigationFilter() {
        super("v2/navigation");
    }

    public NavigationFilter withRefIdByType(String type, String ref_id) {
        addPathSegment(type);
        addPathSegment(ref_id);
        return this;
    }
}
