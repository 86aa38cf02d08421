/*
 * Read-only client record whose fields are final and start as null, so values arrive only through
 * reflective deserialization such as Gson's. The numeric and boolean getters pass each boxed field
 * to Utils.getNative together with a fallback.
 */
package com.jalsalio.sdk.domain;

import com.jalsalio.sdk.internal.Utils;

/**
 * 应用client对象
 *
 */
public class Client {

    // _____________________________________________________________________________________________
    // Basic
    // -------------------------------------------------------------------------------------------
    //
    // "display": true,
    // "auth_client_id": "string",
    // "id": 0,
    // "name": "string",
    // "url": "string"

    private final String name = null; // 应用名称

    private final String url = null; // 应用的网站

    private final Long authClientId = null; // text id

    private final Boolean display = null; // 是否对用户可引用

    private final Long id = null; // 应用的id

    /**
     * Passes -1L as the fallback for an absent id, so callers get a primitive long.
     */
    public long getId() {
        return Utils.getNative(id, -1L);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getAuthClientId() {
        return Utils.getNative(authClientId, -1L);
    }

    /**
     * Passes false as the fallback for an absent display flag.
     */
    public boolean doDisplay() {
        return Utils.getNative(display, false);
    }

}
