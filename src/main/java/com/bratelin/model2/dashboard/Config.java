/*
 * Serializable settings for one dashboard entry. They name the item, dashboard, navigation item,
 * table, app and view it belongs to, along with a type string, a Filter.And condition group and a
 * list of FilterSort entries. Number fields default to 0 and object fields to null until set, so
 * callers cannot tell an unset id from a zero one.
 */
package com.bratelin.model2.dashboard;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.List;

public class Config implements Serializable {
    private int item_id;
    private String type;
    private int dashboard_id;
    private int navigation_item_id;
    private int table_id;
    private Filter.And filter;
    private List<Filter.FilterSort> order_by;
    /**
     * app_id is the only long id, and its accessors are named getAppId and setAppId, unlike the
     * snake_case accessors of the other fields.
     */
    private long app_id;
    private int view_id;

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getDashboard_id() {
        return dashboard_id;
    }

    public void setDashboard_id(int dashboard_id) {
        this.dashboard_id = dashboard_id;
    }

    public int getNavigation_item_id() {
        return navigation_item_id;
    }

    public void setNavigation_item_id(int navigation_item_id) {
        this.navigation_item_id = navigation_item_id;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    /**
     * Returns the stored reference itself, so changes made by the caller are seen by this config.
     */
    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public List<Filter.FilterSort> getOrder_by() {
        return order_by;
    }

    public void setOrder_by(List<Filter.FilterSort> order_by) {
        this.order_by = order_by;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getAppId() {
        return app_id;
    }

    public void setAppId(long app_id) {
        this.app_id = app_id;
    }

    public int getView_id() {
        return view_id;
    }

    public void setView_id(int view_id) {
        this.view_id = view_id;
    }
}
