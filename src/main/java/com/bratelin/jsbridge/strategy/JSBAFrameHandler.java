/*
 * Handles page lifecycle actions. INIT passes the callback and parameters to
 * JSMessageHandler.tellInitDone, which reaches only the observer mapped to this web view.
 * BROADCAST echoes the parameters back into the page through CallbackHandler, then tells every
 * observer.
 */
package com.bratelin.jsbridge.strategy;

import android.webkit.WebView;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.action.IFrameBridgeAction;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.observer.JSMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBAFrameHandler extends AbsJSBAHandler implements IFrameBridgeAction {

    public JSBAFrameHandler(BridgeAction action) {
        super(action);
    }

    @Override
    public void handle(WebView mWebView, String callback, JSONObject paramsJSONObject) {

        // Actions other than INIT and BROADCAST are ignored.
        switch (action) {
            case INIT:
                try {
                    init(mWebView, paramsJSONObject, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case BROADCAST:
                broadcast(mWebView, paramsJSONObject);
                break;
            default:
                break;
        }


    }


    @Override
    public void init(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        JSMessageHandler.getInstance().tellInitDone((ExWebView) mWebView, callback, paramsJSONObject);
    }

    @Override
    public void broadcast(WebView mWebView, JSONObject paramJson) {
        // Wraps the parameters as {"action":"broadcast","params":...}; if paramJson is null,
        // org.json put leaves out the "params" key.
        JSONObject broadCastJson = new JSONObject();
        try {
            broadCastJson.put("action", "broadcast");
            broadCastJson.put("params", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is notified before the observers, which get the raw parameters through tell
        // with BROADCAST rather than through sendBroadCast.
        CallbackHandler.getInstance().hook(mWebView).bridgeEmit(broadCastJson.toString());
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.BROADCAST, paramJson);
    }

}
