package com.bratelin.model2.post;

import java.io.Serializable;
import java.util.List;

/**
 * Body that asks the server to parse a filter: {"filter": {"and": [...]}}.
 */
public class Filter2 implements Serializable {
    private And filter;

    public void setFilter(And filter) {
        this.filter = filter;
    }

    public static class And implements Serializable {
        private List<FilterItem> and;

        public void setAnd(List<FilterItem> and) {
            this.and = and;
        }
    }

    public static class FilterItem extends Filter.FilterItem {
    }
}
