/*
 * Base for bridge action handlers: each instance holds the BridgeAction it was built for, and
 * handle dispatches on it.
 */
package com.bratelin.jsbridge.strategy;

import android.webkit.WebView;

import com.bratelin.jsbridge.BridgeAction;

import org.json.JSONObject;

public abstract class AbsJSBAHandler {
    protected BridgeAction action;


    public AbsJSBAHandler(BridgeAction action) {
        this.action = action;
    }

    public abstract void handle(WebView mWebView, String callback, JSONObject paramsJSONObject);

}
