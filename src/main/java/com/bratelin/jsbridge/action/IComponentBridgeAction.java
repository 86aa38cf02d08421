/*
 * Declares the native component actions a bridge page can request, each taking the WebView that
 * issued the request and the JSON params parsed from it. Methods with a callback parameter also
 * receive the callback id parsed from the same request, while the others receive none. Every
 * method may throw JSONException.
 */
package com.bratelin.jsbridge.action;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public interface IComponentBridgeAction {

    void openFilter(WebView webView, JSONObject params, String callback) throws JSONException;

    void openUserProfile(WebView webView, JSONObject params) throws JSONException;

    void getLocation(WebView webView, JSONObject params, String callback) throws JSONException;

    void openUserPicker(WebView webView, JSONObject params, String callback) throws JSONException;

    void installPackage(WebView webView, JSONObject params) throws JSONException;

    void openAttachment(WebView webView, JSONObject params) throws JSONException;

    void openItemDiff(WebView webView, JSONObject params) throws JSONException;

    void openDatePicker(WebView webView, JSONObject params, String callback) throws JSONException;

    void installApplication(WebView webView, JSONObject params) throws JSONException;

    void getSpaceMembers(WebView webView, JSONObject params, String callback) throws JSONException;

    void openScanQRCode(WebView webView, JSONObject params, String callback) throws JSONException;
}
