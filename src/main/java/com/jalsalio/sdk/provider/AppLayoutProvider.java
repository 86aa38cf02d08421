/*
 * Reads and replaces one app's layout through AppLayoutFilter. The update sends the field ids as a
 * single row and both calls parse the response as AppLayout.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.AppLayout;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.AppLayoutFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLayoutProvider extends VolleyProvider {

    public Request<AppLayout> updateAppLayout(int appId, List<Long> fieldIdList) {
        Filter filter = new AppLayoutFilter().withAppId(appId);

        // The id list is wrapped in an outer list, so ids [3, 5] go out under "layout" as [[3,
        // 5]].
        List<List<Long>> wraper = new ArrayList<>();
        wraper.add(fieldIdList);

        Map<String, List<List<Long>>> body = new HashMap<>();
        body.put("layout", wraper);

        return put(filter, body, AppLayout.class);
    }

    public Request<AppLayout> getAppLayout(int appId) {
        Filter filter = new AppLayoutFilter().withAppId(appId);
        return get(filter, AppLayout.class);
    }
}
