/*
 * Builds mobile binding paths under v2/mobile. Each method appends one fixed segment: bind, init
 * or unbind.
 */
package com.jalsalio.sdk.filter;

import com.jalsalio.sdk.Filter;

public class MobileFilter extends Filter {
    public MobileFilter() {
        super("v2/mobile");
    }

    public MobileFilter withBind() {
        addPathSegment("bind");
        return this;
    }

    public MobileFilter withInit() {
        addPathSegment("init");
        return this;
    }

    public MobileFilter withUnbind() {
        addPathSegment("unbind");
        return this;
    }
}
