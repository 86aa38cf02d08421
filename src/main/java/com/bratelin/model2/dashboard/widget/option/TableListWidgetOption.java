/*
 * Holds the settings of a table-list widget: the source table, a Filter.And, a row limit, display
 * and sort flags, sort rules, the fields to show and a QuickFilter. Every accessor reads or
 * replaces a field directly, so the setters store lists by reference and any later change to such
 * a list shows through the getters. The widget type is kept by the WidgetOption base class.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;

import java.util.List;

public class TableListWidgetOption extends WidgetOption {

    private int                       table_id;
    private Filter.And                filter;
    /**
     * The limit is 0 until set, and nothing in this class treats 0 or a negative value specially.
     */
    private int                       limit;
    /**
     * The four display and sort flags default to false until set.
     */
    private boolean                   display_create;
    private boolean                   display_search;
    private boolean                   support_sort;
    private boolean                   display_num;
    /**
     * Sort rules are kept in list order, and the list is null until a setter call.
     */
    private List<Filter.FilterSort>   order_by;
    /**
     * Typed as List<Object>, so entries of any type are accepted and readers must cast each
     * element.
     */
    private List<Object>              display_field_ids;
    private QuickFilter               quick_filter;


    public QuickFilter getQuick_filter() {
        return quick_filter;
    }

    public void setQuick_filter(QuickFilter quick_filter) {
        this.quick_filter = quick_filter;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isDisplay_create() {
        return display_create;
    }

    public void setDisplay_create(boolean display_create) {
        this.display_create = display_create;
    }

    public boolean isDisplay_search() {
        return display_search;
    }

    public void setDisplay_search(boolean display_search) {
        this.display_search = display_search;
    }

    public boolean isSupport_sort() {
        return support_sort;
    }

    public void setSupport_sort(boolean support_sort) {
        this.support_sort = support_sort;
    }

    public boolean isDisplay_num() {
        return display_num;
    }

    public void setDisplay_num(boolean display_num) {
        this.display_num = display_num;
    }

    public List<Filter.FilterSort> getOrder_by() {
        return order_by;
    }

    public void setOrder_by(List<Filter.FilterSort> order_by) {
        this.order_by = order_by;
    }

    public List<Object> getDisplay_field_ids() {
        return display_field_ids;
    }

    public void setDisplay_field_ids(List<Object> display_field_ids) {
        this.display_field_ids = display_field_ids;
    }

    @Override
    public String toString() {
        // Prints the settings in field order but leaves out quick_filter and the inherited widget
        // type.
        return "TableListWidgetOption{" +
               "table_id=" + table_id +
               ", filter=" + filter +
               ", limit=" + limit +
               ", display_create=" + display_create +
               ", display_search=" + display_search +
               ", support_sort=" + support_sort +
               ", display_num=" + display_num +
               ", order_by=" + order_by +
               ", display_field_ids=" + display_field_ids +
               '}';
    }
}
