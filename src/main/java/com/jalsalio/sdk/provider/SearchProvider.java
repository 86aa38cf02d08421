/*
 * Runs a text search by posting a FilterData body to the v1/search/ path and parsing a
 * Search.FilterResult. Optional constraints and paging values are added only when given.
 */
package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.Search;
import com.jalsalio.sdk.filter.SearchFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.List;

public class SearchProvider extends VolleyProvider {

    public Request<Search.FilterResult> get(int limit, int offset, String key, List<Integer> users) {
        SearchFilter filter = new SearchFilter();

        Search.FilterData filterData = new Search.FilterData();
        // The text constraint is always added, even when key is null.
        filterData.addConstraint("text", key);

        // Null and empty user lists both skip the user constraint.
        if (users != null && users.size() > 0) {
            filterData.addConstraint("user", users);
        }

        // Limit and offset are set only when positive, so 0 leaves each unset on the body.
        if (limit > 0) {
            filterData.setLimit(limit);
        }

        if (offset > 0) {
            filterData.setOffset(offset);
        }

        return post(filter, filterData, Search.FilterResult.class);
    }
}
