/*
 * Builds comment request paths on v2/ for one item: a listing of its comments with limit and
 * offset, or the path for posting one.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class CommentFilter extends Filter {
    public CommentFilter() {
        super("v2/");
    }

    /**
     * addLineSegment follows both comments and item. Limit and offset are added as query
     * parameters after the path.
     */
    public CommentFilter withComment(String item_id, int limit, int offset) {
        addPathSegment("comments");
        addLineSegment();
        addPathSegment("item");
        addLineSegment();
        addPathSegment(item_id);
        addQueryParameter("limit", String.valueOf(limit));
        addQueryParameter("offset", String.valueOf(offset));
        return this;
    }
    /**
     * Uses the singular comment segment where the listing uses comments, and appends the same item
     * path.
     */
    public CommentFilter postComment(String item_id){
        addPathSegment("comment");
        addLineSegment();
        addPathSegment("item");
        addLineSegment();
        addPathSegment(item_id);
        return this;
    }

}
