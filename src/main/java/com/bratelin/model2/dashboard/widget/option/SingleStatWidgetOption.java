/*
 * Holds the settings of a single-stat widget as plain mutable fields: the table and field to
 * aggregate, the aggregation name, a Filter.And, a date field and comparison type, and a trend
 * chart kind with its range. Each getter returns the stored value as is, and each setter replaces
 * it without any check, so the calls can come in any order. The widget type is kept by the
 * WidgetOption base class.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.post.Filter;

public class SingleStatWidgetOption extends WidgetOption {

    /**
     * These are chart kinds for trend_chart, but setTrend_chart accepts any string and does not
     * compare it against them.
     */
    public static final String CHART_TYPE_LINE = "line";
    public static final String CHART_TYPE_BAR  = "bar";

    /**
     * The int ids and trend_range are 0 until set, and the strings and the filter are null until
     * set.
     */
    private int    table_id;
    private String aggregation;
    private int    field_id;

    private Filter.And filter;
    private String     date_field_id;
    private String     compare_type;
    private String     trend_chart;
    private int        trend_range;

    @Override
    public String toString() {
        // Prints every field of this class, and unset strings show as 'null', so a fresh instance
        // prints table_id=0 and aggregation='null'.
        return "SingleStatWidgetOption{" +
               "table_id=" + table_id +
               ", aggregation='" + aggregation + '\'' +
               ", field_id=" + field_id +
               ", filter=" + filter +
               ", date_field_id='" + date_field_id + '\'' +
               ", compare_type='" + compare_type + '\'' +
               ", trend_chart='" + trend_chart + '\'' +
               ", trend_range=" + trend_range +
               '}';
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public String getAggregation() {
        return aggregation;
    }

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public String getDate_field_id() {
        return date_field_id;
    }

    public void setDate_field_id(String date_field_id) {
        this.date_field_id = date_field_id;
    }

    public String getCompare_type() {
        return compare_type;
    }

    public void setCompare_type(String compare_type) {
        this.compare_type = compare_type;
    }

    public String getTrend_chart() {
        return trend_chart;
    }

    public void setTrend_chart(String trend_chart) {
        this.trend_chart = trend_chart;
    }

    public int getTrend_range() {
        return trend_range;
    }

    public void setTrend_range(int trend_range) {
        this.trend_range = trend_range;
    }

}
