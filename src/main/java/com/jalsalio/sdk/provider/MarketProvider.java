/*
 * Builds market requests. Each method creates a MarketFilter, some with an explicit base path
 * ("v2/table_market/" or "v2/table/"), selects the target through a with-method, and sends it
 * through an inherited get or post typed to the expected reply.
 */
package com.jalsalio.sdk.provider;

import com.bratelin.model2.MarketCategoryGroup;
import com.bratelin.model2.MarketRecommendCategory;
import com.bratelin.model2.Table;
import com.bratelin.model2.post.Packages;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.MarketFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class MarketProvider extends VolleyProvider {
    public Request<MarketRecommendCategory[]> getCategoryGroup() {
        MarketFilter filter = new MarketFilter("v2/table_market/");
        filter.withCategoryGroup();

        return get(filter, MarketRecommendCategory[].class);
    }

    public Request<MarketCategoryGroup.Package> getPackage(int packageID) {
        MarketFilter filter = new MarketFilter();
        filter.withPackage(packageID);

        return get(filter, MarketCategoryGroup.Package.class);
    }

    /**
     * Installs one package into a space. There is no body, so null is posted, and the reply is
     * parsed as an array of Table.
     */
    public Request<Table[]> installFromPackage(int spaceID, int packageID) {
        MarketFilter filter = new MarketFilter("v2/table/");
        filter.withInstall(spaceID, packageID);

        return post(filter, null, Table[].class);
    }

    public Request<Void> installPackages(int orgID, int[] packageIdList) {
        MarketFilter filter = new MarketFilter("v2/table/");
        filter.withInstallPackages(orgID);

        // The package id array is wrapped in a Packages object to form the body, while the org id
        // goes into the filter.
        Packages packages = new Packages();
        packages.setPackageIds(packageIdList);

        return post(filter, packages, Void.class);
    }
}
