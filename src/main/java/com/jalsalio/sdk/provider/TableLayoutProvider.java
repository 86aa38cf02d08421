package com.jalsalio.sdk.provider;

import com.bratelin.model2.TableLayout;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.AppLayoutFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For communication with App layout API endpoints
 *
 */
public class TableLayoutProvider extends VolleyProvider {

    /**
     * Provide App id and field ids, get App Layout update Request
     *
     * @param appId       - App id
     * @param fieldIdList - Field ids in layout order
     * @return - Request to update layout
     */
    public Request<TableLayout> updateTableLayout(int appId, List<Long> fieldIdList) {
        Filter filter = new AppLayoutFilter().withAppId(appId);
        // The field ids are wrapped in an outer list. For example, [3, 5] is sent as {"layout":
        // [[3, 5]]}.
        List<List<Long>> wraper = new ArrayList<>();
        wraper.add(fieldIdList);
        Map<String, List<List<Long>>> bodyMap = new HashMap<>();
        bodyMap.put("layout", wraper);

        return put(filter, bodyMap, TableLayout.class);
    }

    /**
     * Provide App id, get App Layout Status Request
     *
     * @param appId - App id
     * @return - Request to read layout
     */
    public Request<TableLayout> getAppLayout(int appId) {
        // The read uses the same filter as updateTableLayout. Only the verb differs.
        Filter filter = new AppLayoutFilter().withAppId(appId);
        return get(filter, TableLayout.class);
    }
}
