/*
 * Builds requests for dashboards, widget values and drill lists through DashboardFilter routes and
 * the inherited get and post calls. The three widget-value methods share one route keyed by
 * category id and differ only in the body type they post.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.dashboard.Dashboard;
import com.bratelin.model2.dashboard.WidgetValuePost;
import com.bratelin.model2.dashboard.WidgetsPost;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.drill.Drill;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.DashboardFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class DashboardProvider extends VolleyProvider {

    public Request<Dashboard[]> requestDashboards(String category_id, String space_id) {
        DashboardFilter filter = new DashboardFilter().getDashboards(category_id, space_id);
        return get(filter, Dashboard[].class);
    }

    /**
     * Returns the route requestDashboards would use, so a caller can build the request itself.
     */
    public DashboardFilter requestDashboardsFilter(String category_id, String space_id) {
        return new DashboardFilter().getDashboards(category_id, space_id);
    }

    public Request<Dashboard> requestDashboard(String dashboard_id) {
        DashboardFilter filter = new DashboardFilter().getDashboard(dashboard_id);
        return get(filter, Dashboard.class);
    }

    public Request<Widget[]> requestWidgetValue(long category_id, WidgetValuePost widgets) {
        DashboardFilter filter = new DashboardFilter().getWidgetValue(category_id);
        return post(filter, widgets, Widget[].class);
    }

    /**
     * Overload chosen by the static body type: WidgetsPost here, WidgetValuePost above, with both
     * returning a Widget array.
     */
    public Request<Widget[]> requestWidgetValue(long category_id, WidgetsPost widgets) {
        DashboardFilter filter = new DashboardFilter().getWidgetValue(category_id);
        return post(filter, widgets, Widget[].class);
    }

    /**
     * Takes a raw HashMap, so whatever keys the caller adds are posted without checks in this
     * class.
     */
    public Request<Widget[]> findWidgetValue(long category_id, HashMap object) {
        DashboardFilter filter = new DashboardFilter().getWidgetValue(category_id);
        return post(filter, object, Widget[].class);
    }

    public Request<Drill[]> listDrills(long widget_id) {
        DashboardFilter filter = new DashboardFilter().getDrills(widget_id);
        return get(filter, Drill[].class);
    }
}
