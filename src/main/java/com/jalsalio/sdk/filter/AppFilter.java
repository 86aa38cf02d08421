/*
 * Builds request paths under the v1/app base for the app provider's calls. Each method adds its
 * segments to the same instance and returns it, so the order in which they are chained decides the
 * final path.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class AppFilter extends Filter {

    public AppFilter() {
        super("v1/app");
    }

    public AppFilter withSpaceId(int spaceId) {
        addPathSegment("space");
        addPathSegment(Integer.toString(spaceId));
        addLineSegment();
        return this;
    }

    public AppFilter withUpdatePreference(){
        addPathSegment("update_preference");
        return this;
    }

    /**
     * Takes a long, while withAppIdByFilterParse takes an int and also adds the filter and parse
     * segments after the id.
     */
    public AppFilter withAppId(long appId) {
        addPathSegment(Long.toString(appId));
        return this;
    }

    public AppFilter withAppIdByFilterParse(int appId) {
        addPathSegment(String.valueOf(appId));
        addPathSegment("filter");
        addPathSegment("parse");
        return this;
    }
}
