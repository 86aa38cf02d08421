/*
 * Builds follow paths for one item under v2/follow/.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class FollowFilter extends Filter {
    public FollowFilter() {
        super("v2/follow/");
    }

    /**
     * Adds a trailing find segment after the item id; byItemId builds the same path without it.
     */
    public FollowFilter withItemId(long itemId) {
        addPathSegment("item");
        addPathSegment(String.valueOf(itemId));
        addPathSegment("find");
        return this;

    }

    public FollowFilter byItemId(long itemId) {
        addPathSegment("item");
        addPathSegment(String.valueOf(itemId));
        return this;

    }
}
