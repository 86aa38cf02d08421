/*
 * Builds application store paths under v1/application/ and sends them to a scheme and authority
 * fixed at construction rather than to those passed to buildUri.
 */
package com.jalsalio.sdk.filter;

import android.net.Uri;

import com.jalsalio.sdk.Filter;

public class StoreFilter extends Filter {

    /**
     * Replaces the scheme argument of buildUri; only the constructor sets it.
     */
    protected String storeScheme;
    protected String storeAuthority;

    public StoreFilter(String scheme, String authority) {
        super("v1/application/");
        storeScheme = scheme;
        storeAuthority = authority;
    }

    /**
     * Appends the id first, then makes an addLineSegment call, then appends install.
     */
    public StoreFilter intallApp(long appId) {
        addPathSegment(String.valueOf(appId));
        addLineSegment();
        addPathSegment("install");
        return this;
    }

    public StoreFilter getApplication(long applicationId) {
        addPathSegment(String.valueOf(applicationId));
        return this;
    }

    /**
     * Ignores both arguments and builds with the stored store scheme and authority.
     */
    @Override
    public Uri buildUri(String scheme, String authority) {
        return super.buildUri(storeScheme, storeAuthority);
    }
}
