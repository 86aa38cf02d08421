/*
 * Builds app request addresses on the v2/app base, or on v2/ plus a path the caller gives. Each
 * method appends path segments or query parameters in the order it is called, and most return the
 * same instance so calls can be chained.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class AppsFilter extends Filter {

    public AppsFilter() {
        super("v2/app");
    }

    public AppsFilter(String url) {
        super("v2/" + url);
    }

    public AppsFilter withApps(int view_id) {
        addQueryParameter("table_id", String.valueOf(view_id));
        return this;
    }

    public AppsFilter withCreateApps(long space_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(space_id));
        return this;
    }

    /**
     * Zero ids and a null class id count as absent and add no parameter. For example, withOther(5,
     * 0, null) adds only table_id=5.
     */
    public AppsFilter withOther(int view_id, int space_id, String class_id) {
        if (view_id != 0) {
            addQueryParameter("table_id", String.valueOf(view_id));
        }
        if (space_id != 0) {
            addQueryParameter("space_id", String.valueOf(space_id));
        }
        if (class_id != null) {
            addQueryParameter("application_id", class_id);
        }
        return this;
    }

    /**
     * Applies the same zero-means-absent rule to space_id and application_id, but takes long ids.
     */
    public AppsFilter withSpaceApps(long space_id, long app) {
        if (space_id != 0)
            addQueryParameter("space_id", String.valueOf(space_id));

        if (app != 0)
            addQueryParameter("application_id", String.valueOf(app));

        return this;
    }

    /**
     * Returns nothing, so unlike the other methods it cannot be chained.
     */
    public void withAppId(int app_id) {
        addPathSegment(String.valueOf(app_id));
    }
}
