/*
 * Requests the differences of one item between two revisions. The item id goes into the filter
 * URI, and both revision ids are posted in the body as integers, with DiffResult entries returned.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.DiffResult;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.RevisionFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.HashMap;

public class RevisionProvider extends VolleyProvider {

    public Request<DiffResult[]> diff(int item_id, int from_revision_id, int to_revision_id){
        RevisionFilter filter = new RevisionFilter().withDiff(item_id);
        HashMap<String,Integer> params = new HashMap<>();
        params.put("from_revision_id", from_revision_id);
        params.put("to_revision_id",to_revision_id);
        return post(filter,params,DiffResult[].class);
    }

}
