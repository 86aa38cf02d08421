/*
 * Builds requests for view records against server paths that start with "v2/", handing the HTTP
 * verb and the response type to the inherited get, post, put and delete helpers. Each public
 * method creates a fresh Path, applies one builder method to pick a table-based or view-based
 * route, and passes the result on. Path's builders append segments and query parameters in the
 * order called and return the same instance for chaining.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.HBView;
import com.bratelin.model2.post.ViewPublish;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.volley.VolleyProvider;

public class ViewProvider extends VolleyProvider {

    /**
     * Uses the same table path as createView; only the verb differs, GET here and POST there.
     */
    public Request<HBView[]> getAllViews(long applicationId) {
        Path filter = new Path().withTableId(applicationId);
        return get(filter, HBView[].class);
    }

    public Request<HBView[]> getViewsInPublic(long applicationId) {
        // Differs from getViewsInPrivate only in the final "public" or "private" segment of the
        // path.
        Path filter = new Path().withTableIdInPublic(applicationId);
        return get(filter, HBView[].class);
    }

    public Request<HBView[]> getViewsInPrivate(long applicationId) {
        Path filter = new Path().withTableIdInPrivate(applicationId);
        return get(filter, HBView[].class);
    }

    public Request<HBView> createView(long appId, ViewPublish viewPublish) {
        Path filter = new Path().withTableId(appId);
        return post(filter, viewPublish, HBView.class);
    }

    public Request<ViewPublish> updateView(long viewId, ViewPublish viewPublish) {
        // Update and delete address a single view by its own id rather than by its table.
        Path filter = new Path().withViewId(viewId);
        return put(filter, viewPublish, ViewPublish.class);
    }

    public Request<Long> deleteView(long viewId) {
        Path filter = new Path().withViewId(viewId);
        return delete(filter, Long.class);
    }

    static class Path extends Filter {
        Path() {
            // Every route built by this class starts from this "v2/" prefix.
            super("v2/");
        }

        Path withTableId(long tableId) {
            addPathSegment("view");
            addLineSegment();
            addPathSegment("table");
            // Radix 10 gives a plain decimal string, so 42 becomes "42", the same text
            // String.valueOf produces in withViewId.
            addPathSegment(Long.toString(tableId, 10));
            return this;
        }

        Path withTableIdInPublic(long tableId) {
            addPathSegment("views");
            addLineSegment();
            addPathSegment("table");
            addPathSegment(Long.toString(tableId, 10));
            addPathSegment("public");
            // Fixed paging asks only for the first page, with limit 100 and offset 0; no method
            // here requests later pages.
            addQueryParameter("limit", "100");
            addQueryParameter("offset", "0");
            return this;
        }

        Path withTableIdInPrivate(long tableId) {
            addPathSegment("views");
            addLineSegment();
            addPathSegment("table");
            addPathSegment(Long.toString(tableId, 10));
            addPathSegment("private");
            addQueryParameter("limit", "100");
            addQueryParameter("offset", "0");
            return this;
        }

        Path withViewId(long viewId) {
            addPathSegment("view");
            addLineSegment();
            addPathSegment(String.valueOf(viewId));
            return this;
        }
    }
}
