/*
 * Holds the settings of a sub-total widget: a table, an aggregation over one field, a Filter.And,
 * a second field id, a flag for empty entries, and one Filter.FilterSort for ordering. The
 * accessors only read or replace fields and never validate them. The widget type is kept by the
 * WidgetOption base class.
 */
package com.bratelin.model2.dashboard.widget.option;

import com.bratelin.model2.post.Filter;

public class SubTotalWidgetOption extends WidgetOption {
    private int                table_id;
    private String             aggregation;
    private int                field_id;
    private Filter.And         filter;
    private int                dependent_field_id;
    private boolean            display_empty;
    /**
     * Holds a single sort rule rather than a list as in the list widget options, and it is null
     * until set.
     */
    private Filter.FilterSort  order_by;

    public Filter.And getFilter() {
        return filter;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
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

    public int getDependent_field_id() {
        return dependent_field_id;
    }

    public void setDependent_field_id(int dependent_field_id) {
        this.dependent_field_id = dependent_field_id;
    }

    public boolean isDisplay_empty() {
        return display_empty;
    }

    public void setDisplay_empty(boolean display_empty) {
        this.display_empty = display_empty;
    }

    public Filter.FilterSort getOrder_by() {
        return order_by;
    }

    public void setOrder_by(Filter.FilterSort order_by) {
        this.order_by = order_by;
    }

    @Override
    public String toString() {
        // Prints every field of this class but not the inherited widget type; an unset order_by or
        // filter prints as null, and display_empty prints false by default.
        return "SubTotalWidgetOption{" +
               "table_id=" + table_id +
               ", aggregation='" + aggregation + '\'' +
               ", field_id=" + field_id +
               ", dependent_field_id=" + dependent_field_id +
               ", display_empty=" + display_empty +
               ", order_by=" + order_by +
               ", filter=" + filter +
               '}';
    }
}
