/*
 * Builds one GET request for a customization's app data, with the id placed in the route by
 * CustomizationFilter.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.CustomizationAppResult;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.CustomizationFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class CustomizationProvider extends VolleyProvider {

    public Request<CustomizationAppResult> getApp(int customization_id) {
        CustomizationFilter customizationFilter = new CustomizationFilter().getApp(customization_id);
        return get(customizationFilter, CustomizationAppResult.class);
    }
}
