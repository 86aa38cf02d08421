/*
 * Builds the stream path for one space under v1/stream, with limit and offset as query parameters.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class SpaceStreamFilter extends Filter {
    public SpaceStreamFilter() {
        super("v1/stream");
    }

    public SpaceStreamFilter getSpaceStreams(int spaceId, int limit, int offset) {
        addPathSegment("space");
        addPathSegment(String.valueOf(spaceId));
        // Path segments are added before the query parameters, matching the other filters in this
        // package.
        addLineSegment();

        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));

        return this;
    }
}
