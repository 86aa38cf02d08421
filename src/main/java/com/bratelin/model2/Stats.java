package com.bratelin.model2;

import com.bratelin.model2.post.Filter;

import java.util.ArrayList;

/**
 * Body of an item statistics request: the fields to aggregate, over a view or a filter.
 */
public class Stats {
    private String viewId;
    private Filter.And filter;
    private ArrayList<Select> select;

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setFilter(Filter.And filter) {
        this.filter = filter;
    }

    public void setSelect(ArrayList<Select> select) {
        this.select = select;
    }

    /**
     * A field and its aggregation (e.g. "sum"); the answer carries the value.
     */
    public static class Select {
        private String field;
        private String aggregation;
        private String value;

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public void setAggregation(String aggregation) {
            this.aggregation = aggregation;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The answer: the selects with their values.
     */
    public static class StatsResult {
        private ArrayList<Select> select;

        public ArrayList<Select> getSelect() {
            return select;
        }
    }
}
