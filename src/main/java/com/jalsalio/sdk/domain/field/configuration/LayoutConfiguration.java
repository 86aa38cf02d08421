/*
 * Plain getter and setter holder for a layout field: a filter list, child field ids, table and
 * parent field ids, a bulk-operation flag and display field names. It does not override setView,
 * so drawing a row with it uses the base no-op.
 */
package com.jalsalio.sdk.domain.field.configuration;

import java.util.List;

@SuppressWarnings("serial")
public final class LayoutConfiguration extends AbstractConfiguration {

    /**
     * Filter elements are untyped Objects, so callers must know their shape; every list here is
     * stored and returned as given, without copies.
     */
    private List<Object> filter;
    private List<Long> subFieldIds; //子表格字段的孩子字段id
    private int table_id;
    private int field_id;  //子表格字段的父id
    private boolean bulk_operate;
    private List<String> display_fields;

    public List<Object> getFilter() {
        return filter;
    }

    public void setFilter(List<Object> filter) {
        this.filter = filter;
    }

    public List<Long> getSubFieldIds() {
        return subFieldIds;
    }

    public void setSubFieldIds(List<Long> subFieldIds) {
        this.subFieldIds = subFieldIds;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getField_id() {
        return field_id;
    }

    public void setField_id(int field_id) {
        this.field_id = field_id;
    }

    public boolean isBulk_operate() {
        return bulk_operate;
    }

    public void setBulk_operate(boolean bulk_operate) {
        this.bulk_operate = bulk_operate;
    }

    public List<String> getDisplay_fields() {
        return display_fields;
    }

    public void setDisplay_fields(List<String> display_fields) {
        this.display_fields = display_fields;
    }
}
