package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.domain.MarketVersion;
import com.jalsalio.sdk.domain.Version;
import com.jalsalio.sdk.filter.UpgradeFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

/**
 * For communication with User Interface upgrade API endpoints
 *
 */
public class UpgradeProvider extends VolleyProvider {

    /**
     * Provide current Filter
     *
     * @return - Request for th current upgrade version data
     */
    public Request<Version> getUpdate() {
        // Takes no arguments. The filter alone sets the path.
        UpgradeFilter filter = new UpgradeFilter().withVersion();
        return get(filter, Version.class);
    }

    public Request<com.jalsalio.sdk.domain.MarketVersion> getMarketUpdate(int versionCode) {
        // The caller's version code is passed to the filter. The response is read as a
        // MarketVersion, not a Version.
        UpgradeFilter filter = new UpgradeFilter().withMarketVersion(versionCode);
        return get(filter, MarketVersion.class);
    }
}
