/*
 * Declares frame-level bridge actions; only init receives a callback id and may throw
 * JSONException.
 */
package com.bratelin.jsbridge.action;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public interface IFrameBridgeAction {

    void broadcast(WebView webView, JSONObject params);

    void init(WebView webView, JSONObject params, String callback) throws JSONException;
}
