/*
 * Fetches one space's stream page via a SpaceStreamFilter GET, parsed as SpaceStreamResult.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model.SpaceStreamResult;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.SpaceStreamFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class SpaceStreamProvider extends VolleyProvider {
    public Request<SpaceStreamResult> getSpaceStreams(int spaceId, int limit, int offset) {
        SpaceStreamFilter filter = new SpaceStreamFilter();
        // The filter method returns the same instance, so the reassignment does not change which
        // object is sent.
        filter = filter.getSpaceStreams(spaceId, limit, offset);

        return get(filter, SpaceStreamResult.class);
    }
}
