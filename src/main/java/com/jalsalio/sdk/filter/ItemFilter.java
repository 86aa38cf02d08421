/*
 * Builds item request paths under v2/item by appending plain path segments. The path is either a
 * single item id, or table plus a table id followed by an action such as find, filter, get_range,
 * delete or stats. No method here adds query parameters or calls addLineSegment.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class ItemFilter extends Filter {

    public ItemFilter() {
        super("v2/item");
    }

    /**
     * The id string is appended unchanged as one segment.
     */
    public ItemFilter withItemId(String itemId) {
        addPathSegment(itemId);
        return this;
    }

    public ItemFilter withTableId(long app_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(app_id));
        return this;
    }

    /**
     * String.valueOf on a String returns the same text, so this appends the same segment as
     * withItemId. A null id becomes the text null.
     */
    public ItemFilter withItemUpdateValue(String item_id) {
        addPathSegment(String.valueOf(item_id));
        return this;
    }

    /**
     * Takes a column id and places it between field and search.
     */
    public ItemFilter withItemRelatedData(String column_id) {
        addPathSegment("field");
        addPathSegment(column_id);
        addPathSegment("search");
        return this;
    }

    /**
     * Long.toString with radix 10 gives the same decimal text as String.valueOf. For example, app
     * 4 and view 9 give table, 4, view, 9, filter.
     */
    public ItemFilter withTableFilter(long app_id, long view_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(app_id));
        addPathSegment("view");
        addPathSegment(Long.toString(view_id, 10));
        addPathSegment("filter");
        return this;
    }

    /**
     * This overload takes only a table id and ends in find instead of view and filter.
     */
    public ItemFilter withTableFilter(long tableId) {
        addPathSegment("table");
        addPathSegment(String.valueOf(tableId));
        addPathSegment("find");
        return this;
    }

    public ItemFilter withItemRange(long table_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("get_range");
        return this;
    }

    /**
     * Appends delete after the table id.
     */
    public ItemFilter withTargetTableId(long table_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("delete");
        return this;
    }
    public ItemFilter withTableStats(long table_id) {
        addPathSegment("table");
        addPathSegment(String.valueOf(table_id));
        addPathSegment("stats");
        return this;
    }
}
