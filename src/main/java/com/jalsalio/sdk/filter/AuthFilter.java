/*
 * Builds auth paths under v2/auth: the token segment with or without a token value after it, or
 * mobile_init, each appended as a separate path segment.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class AuthFilter extends Filter {
    public AuthFilter() {
        super("v2/auth");
    }

    public AuthFilter withToken(String token) {
        addPathSegment("token");
        addPathSegment(token);
        return this;
    }

    /**
     * Adds only the token segment, with no value after it.
     */
    public AuthFilter withEmptyToken() {
        addPathSegment("token");
        return this;
    }

    public AuthFilter withMobileInit() {
        addPathSegment("mobile_init");
        return this;
    }
}
