/*
 * Fixes the v1/search/ path used by the search provider.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class SearchFilter extends Filter {

    public SearchFilter() {
        super("v1/search/");
    }
}
