/*
 * Builds config request paths under v2/config/. Each method appends one fixed segment, such as
 * item_field_layout, category_color or field_stats, with no ids or parameters.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class ConfigFilter extends Filter {
    public ConfigFilter() {
        super("v2/config/");
    }

    public ConfigFilter getItemFieldLayout() {
        addPathSegment("item_field_layout");
        return this;
    }

    public ConfigFilter getCategoryColor() {
        addPathSegment("category_color");
        return this;
    }
    public ConfigFilter getFieldStats() {
        addPathSegment("field_stats");
        return this;
    }
}
