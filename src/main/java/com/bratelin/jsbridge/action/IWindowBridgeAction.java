/*
 * Declares actions that change the page's window, such as closing, reloading, titling and bar
 * visibility, each taking the issuing WebView and its parsed JSON params. None receives a callback
 * id, and all may throw JSONException.
 */
package com.bratelin.jsbridge.action;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public interface IWindowBridgeAction {

    void closeWebPage(WebView webView, JSONObject params) throws JSONException;

    void openWebPage(WebView webView, JSONObject params) throws JSONException;

    void setBottomBarVisibility(WebView webView, JSONObject params) throws JSONException;

    void reload(WebView webView, JSONObject params) throws JSONException;

    void setTitle(WebView webView, JSONObject params) throws JSONException;

    void setPageConfig(WebView webView, JSONObject params) throws JSONException;

    void setNavigationBarVisibility(WebView webView, JSONObject params) throws JSONException;
}
