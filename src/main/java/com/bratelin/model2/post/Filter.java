package com.bratelin.model2.post;

import com.bratelin.jsbridge.model.ICallBackResult;
import com.bratelin.model2.TableShare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of an item query: paging, the where conditions, the order and a keyword search.
 */
public class Filter implements Serializable, ICallBackResult {
    private int offset;
    private int limit;
    private And where;
    private ArrayList<FilterSort> order_by;
    private Search search;
    private int mainItemId;
    private long subFieldId;

    public Filter() {
    }

    public Filter(And where) {
        this.where = where;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public And getWhere() {
        return where;
    }

    public void setWhere(And where) {
        this.where = where;
    }

    public ArrayList<FilterSort> getOrder_by() {
        return order_by;
    }

    public void setOrder_by(ArrayList<FilterSort> order_by) {
        this.order_by = order_by;
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public void setMainItemId(int mainItemId) {
        this.mainItemId = mainItemId;
    }

    public void setSubFieldId(long subFieldId) {
        this.subFieldId = subFieldId;
    }

    /**
     * Readies the body for a data-warehouse (BI) table. Nothing in the app says a BI query differs
     * from a table query, so the body is sent as it is.
     */
    public void toBiFilter() {
    }

    /**
     * Conditions joined by "and".
     */
    public static class And implements Serializable {
        private List<FilterItem> and;

        public And() {
            and = new ArrayList<>();
        }

        public And(List<FilterItem> and) {
            this.and = and;
        }

        public List<FilterItem> getAnd() {
            return and;
        }

        public void setAnd(List<FilterItem> and) {
            this.and = and;
        }

        public void addAnd(FilterItem item) {
            if (and == null) {
                and = new ArrayList<>();
            }
            and.add(item);
        }

        /**
         * A new and-list of these conditions followed by the given ones; this one stays as it is.
         */
        public And with(List<FilterItem> more) {
            List<FilterItem> items = new ArrayList<>(and);
            items.addAll(more);
            return new And(items);
        }
    }

    /**
     * One condition: a field id and its query, e.g. {"in": [...]}, {"eq": ...} or {"em": true}.
     */
    public static class FilterItem implements Serializable {
        private String field;
        private Object query;

        public FilterItem() {
        }

        public FilterItem(String field, Object query) {
            this.field = field;
            this.query = query;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public Object getQuery() {
            return query;
        }

        public void setQuery(Object query) {
            this.query = query;
        }
    }

    /**
     * An order: a field and "asc" or "desc".
     */
    public static class FilterSort extends TableShare.OrderByBean {
    }

    /**
     * Keywords looked for, optionally only in the given fields.
     */
    public static class Search implements Serializable {
        private String[] keywords;
        private List<String> fields;

        public Search(String[] keywords) {
            this.keywords = keywords;
        }

        public void setFields(List<String> fields) {
            this.fields = fields;
        }
    }

    /**
     * A query for one value: {"eq": value}.
     */
    public static class Query implements Serializable {
        private String eq;

        public Query(String eq) {
            this.eq = eq;
        }
    }

    /**
     * A date relative to today: its type, unit and offset.
     */
    public static class Expression implements Serializable {
        private String type;
        private String unit;
        private int offset;

        public void setType(String type) {
            this.type = type;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }
}
