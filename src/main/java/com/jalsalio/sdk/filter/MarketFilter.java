/*
 * Builds market request paths on v1/market, or on a base the caller gives, with no prefix added.
 * Methods mix plain segments with addLineSegment calls to build paths for packages, package
 * recommendations and installs into a space.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class MarketFilter extends Filter {
    public MarketFilter() {
        super("v1/market");
    }

    public MarketFilter(String url) {
        super(url);
    }

    /**
     * Here addLineSegment comes last, after recommend, rather than between a resource and its id.
     */
    public MarketFilter withCategoryGroup() {
        addPathSegment("package");
        addPathSegment("recommend");
        addLineSegment();
        return this;
    }

    public MarketFilter withPackage(long package_id) {
        addPathSegment("package");
        addLineSegment();
        addPathSegment(String.valueOf(package_id));
        return this;
    }

    /**
     * Adds two resource and id pairs, space then table_package, each resource followed by
     * addLineSegment before its id.
     */
    public MarketFilter withInstall(long space_id, long table_pack_id) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(space_id));
        addPathSegment("table_package");
        addLineSegment();
        addPathSegment(String.valueOf(table_pack_id));
        return this;
    }

    /**
     * Uses the same space prefix as withInstall but ends in table_bulk_install, with no package
     * id.
     */
    public MarketFilter withInstallPackages(long space_id) {
        addPathSegment("space");
        addLineSegment();
        addPathSegment(String.valueOf(space_id));
        addPathSegment("table_bulk_install");
        return this;
    }
}
