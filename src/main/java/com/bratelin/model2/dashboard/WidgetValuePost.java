package com.bratelin.model2.dashboard;

import com.bratelin.model2.post.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects WidgetFilter entries, each giving one widget's id together with its own filter, search,
 * day, sort order and offset. addWidget appends to the list, and isEmpty reports whether any entry
 * is present.
 */
public class WidgetValuePost implements Serializable {
    private List<WidgetFilter> widgets = new ArrayList<WidgetFilter>();

    /**
     * Replaces the list outright. Passing null makes isEmpty true, but a later addWidget then
     * throws NullPointerException.
     */
    public void setWidgets(List<WidgetFilter> widgets) {
        this.widgets = widgets;
    }

    public void addWidget(WidgetFilter widget) {
        widgets.add(widget);
    }

    /**
     * True for a null list as well as for one with no entries.
     */
    public boolean isEmpty(){
        return  widgets == null||widgets.size() == 0;
    }
    /**
     * Per-widget settings; int fields default to 0 and object fields to null when never set.
     */
    public static class WidgetFilter implements Serializable {
        private int widget_id;
        private int extFilter;
        private int offset;
        /**
         * A single AND group of conditions for this widget, kept alongside the search and orderBy
         * settings.
         */
        private Filter.And filter;
        private String day;
        private Filter.Search search;
        private List<Filter.FilterSort> orderBy;


        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public Filter.And getFilter() {
            return filter;
        }

        public void setFilter(Filter.And filter) {
            this.filter = filter;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public Filter.Search getSearch() {
            return search;
        }

        public void setSearch(Filter.Search search) {
            this.search = search;
        }

        public List<Filter.FilterSort> getOrderBy() {
            return orderBy;
        }

        public void setOrderBy(List<Filter.FilterSort> orderBy) {
            this.orderBy = orderBy;
        }

        public int getExtFilter() {
            return extFilter;
        }

        public void setExtFilter(int extFilter) {
            this.extFilter = extFilter;
        }

        public int getWidget_id() {
            return widget_id;
        }

        public void setWidget_id(int widget_id) {
            this.widget_id = widget_id;
        }
    }


}
