/*
 * Builds follow requests for an item: a filtered follower list, creating a follow and removing it.
 * Listing uses the withItemId builder, while create and delete use byItemId.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.Followers;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.FollowFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class FollowProvider extends VolleyProvider {

    public Request<Followers> filterByItem(int item_id, HashMap<String, String> filters) {
        FollowFilter filter = new FollowFilter();
        filter.withItemId(item_id);
        return post(filter, filters, Followers.class);
    }

    public FollowFilter getFilterByItem(int item_id) {
        FollowFilter filter = new FollowFilter();
        filter.withItemId(item_id);
        return filter;
    }

    public Request<Followers.Follows> createByItem(int item_id) {
        FollowFilter filter = new FollowFilter();
        filter.byItemId(item_id);
        // No body object is given: null is passed to post, and the result is read as
        // Followers.Follows.
        return post(filter, null, Followers.Follows.class);
    }

    public Request<Void> deleteByItem(int item_id) {
        FollowFilter filter = new FollowFilter();
        filter.byItemId(item_id);
        return delete(filter);
    }

}
