/*
 * Holds the settings of a title-list widget: the source table, a Filter.And, a limit and a paging
 * value, create and search display flags, sort rules, layout field ids and a QuickFilter. The
 * accessors read or replace fields directly, so list arguments are kept by reference. The widget
 * type lives in the WidgetOption base class.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.dashboard.widget.QuickFilter;
import com.bratelin.model2.post.Filter;

import java.util.List;

public class TitleListWidgetOption extends WidgetOption {
    private int                       table_id;
    private Filter.And                filter;
    /**
     * The limit and paging values are independent ints that default to 0, and no code here relates
     * one to the other or checks their range.
     */
    private int                       limit;
    private int                       paging;
    private boolean                   display_create;
    private boolean                   display_search;
    /**
     * Sort rules are kept in list order and are null until set.
     */
    private List<Filter.FilterSort>   order_by;
    /**
     * List<Object> accepts entries of any type, so readers must cast each element.
     */
    private List<Object>              layout_field_ids;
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

    public int getPaging() {
        return paging;
    }

    public void setPaging(int paging) {
        this.paging = paging;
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

    public List<Filter.FilterSort> getOrder_by() {
        return order_by;
    }

    public void setOrder_by(List<Filter.FilterSort> order_by) {
        this.order_by = order_by;
    }

    public List<Object> getLayout_field_ids() {
        return layout_field_ids;
    }

    public void setLayout_field_ids(List<Object> layout_field_ids) {
        this.layout_field_ids = layout_field_ids;
    }

    @Override
    public String toString() {
        // Prints paging before the flags and limit last, and omits quick_filter and the inherited
        // widget type.
        return "TitleListWidgetOption{" +
               "table_id=" + table_id +
               ", filter=" + filter +
               ", paging=" + paging +
               ", display_create=" + display_create +
               ", display_search=" + display_search +
               ", order_by=" + order_by +
               ", layout_field_ids=" + layout_field_ids +
               ", limit=" + limit +
               '}';
    }
}
