/*
 * Handler whose handle ignores its input, so any action given to it is dropped and the page gets
 * no reply.
 */
package com.bratelin.jsbridge.strategy;

import android.webkit.WebView;

import com.bratelin.jsbridge.BridgeAction;

import org.json.JSONObject;

public class JSBAEmptyHandler extends AbsJSBAHandler {

    public JSBAEmptyHandler(BridgeAction action) {
        super(action);
    }

    @Override
    public void handle(WebView mWebView, String callback, JSONObject paramsJSONObject) {
    }
}
