/*
 * Builds the values path for one app under v1/item/app.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class AppValueFilter extends Filter {

    public AppValueFilter() {
        super("v1/item/app");
    }

    public AppValueFilter withAppId(int appId) {
        addPathSegment(String.valueOf(appId));
        addPathSegment("values");
        return this;
    }
}
