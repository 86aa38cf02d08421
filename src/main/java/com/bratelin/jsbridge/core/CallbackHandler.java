/*
 * Sends bridge results back to the page by loading javascript: URLs that call HB.bridgeCallback,
 * HB.bridgeEmit or HB.bridgeCancel with a JSON argument. Each getInstance call returns a new
 * handler with no WebView, so hook must be called first; until then apply does nothing. The script
 * is posted to a handler on the main looper, which lets callers use these methods from any thread,
 * since WebView calls must run on the UI thread.
 */
package com.bratelin.jsbridge.core;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.bratelin.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHandler implements IBridgeAction {
    private static final String TAG = "CallbackHandler";
    private static final String BRIDGE_CALLBACK_FORMAT = "javascript:HB.bridgeCallback(%s);";
    private static final String BRIDGE_CANCEL_FORMAT = "javascript:HB.bridgeCancel(%s);";
    private static final String BRIDGE_EMIT_FORMAT = "javascript:HB.bridgeEmit(%s);";
    private static final String BRIDGE_PREFIX = "javascript:HB.";
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static CallbackHandler instance = null;
    private WebView mWebView;

    private CallbackHandler(WebView webView) {
        this.mWebView = webView;
    }

    private CallbackHandler() {
    }

    public static CallbackHandler getInstance() {
        return new CallbackHandler();
    }

    public CallbackHandler hook(WebView webView) {
        this.mWebView = webView;
        return this;
    }

    @Override
    public void bridgeCallBack(String json) {
        apply(BRIDGE_CALLBACK_FORMAT, json);
    }

    @Override
    public void bridgeEmit(String json) {
        LogUtil.d(TAG, "bridgeEmit: ");
        apply(BRIDGE_EMIT_FORMAT, json);
    }

    @Override
    public void bridgeCancel(String callback) {
        // Wraps the id in an object, so bridgeCancel("__a1") runs
        // HB.bridgeCancel({"callback":"__a1"});.
        JSONObject json = new JSONObject();
        try {
            json.put("callback", callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apply(BRIDGE_CANCEL_FORMAT, json.toString());
    }

    private void apply(String format, String json) {
        // The JSON text goes in unquoted as the call's argument; a null json becomes the literal
        // null, e.g. HB.bridgeCallback(null);.
        final String execJs = String.format(format, String.valueOf(json));
        if (mWebView != null) {
            LogUtil.d(TAG, "---------------------------------------------------------------------");
            LogUtil.d(TAG, "Execute CallbackResult Command : " + execJs);
            LogUtil.d(TAG, "apply: mWebView = " + mWebView);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(execJs);
                }
            });
        }
    }
}
