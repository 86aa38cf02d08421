/*
 * Builds dashboard request paths on v2/: lists by type and reference id, single dashboards by id,
 * widget values and widget drills.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class DashboardFilter extends Filter{

    public DashboardFilter() {

        super("v2/");
    }

    /**
     * Appends type and ref_id in that order, as raw strings.
     */
    public DashboardFilter getDashboards(String type, String ref_id) {
         addPathSegment("dashboards");
        addPathSegment(type);
        addPathSegment(ref_id);
        return this;
    }

    public DashboardFilter getDashboard(String dashboard_id) {
        addPathSegment("dashboard");
        addPathSegment(dashboard_id);
        return this;
    }

    /**
     * Takes the dashboard id as a long, unlike getDashboard which takes a string, and adds
     * get_widget_value after it.
     */
    public DashboardFilter getWidgetValue(long dashboard_id) {
        addPathSegment("dashboard");
        addPathSegment(String.valueOf(dashboard_id));
        addPathSegment("get_widget_value");
        return this;
    }

    /**
     * The widget id comes last, after drill. addLineSegment follows dashboard and widget but not
     * drill.
     */
    public DashboardFilter getDrills(long widget_id) {
        addPathSegment("dashboard");
        addLineSegment();
        addPathSegment("widget");
        addLineSegment();
        addPathSegment("drill");
        addPathSegment(String.valueOf(widget_id));
        return this;
    }
}
