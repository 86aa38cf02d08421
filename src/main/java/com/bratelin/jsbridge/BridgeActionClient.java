/*
 * Dispatches one decoded bridge message from a WebView to a per-action handler. It resolves the
 * action name, logs the request and shows a toast in develop mode. It then asks JSBAHandlerFactory
 * for the handler that receives the WebView, the callback and the params.
 */
package com.bratelin.jsbridge;

import android.webkit.WebView;

import com.bratelin.config.Config;
import com.bratelin.jsbridge.core.JSMessage;
import com.bratelin.jsbridge.factory.JSBAHandlerFactory;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;

import org.json.JSONObject;

public class BridgeActionClient {
    private static final String TAG = "BridgeActionClient";
    private static BridgeActionClient instance = null;

    /**
     * Created on the first call and reused by every later call.
     */
    public static BridgeActionClient getInstance() {
        if (instance == null) {
            instance = new BridgeActionClient();
        }
        return instance;
    }

    public void handle(WebView webView, JSMessage jsMessage) {
        if (jsMessage == null) {
            return;
        }

        LogUtil.d(TAG, "------------------------[BRIDGE ACTION START]------------------------");
        BridgeAction action = BridgeAction.nameOf(jsMessage.action);
        JSONObject params = jsMessage.params;
        String callback = jsMessage.callback;
        LogUtil.d(TAG, "  action = " + action);
        LogUtil.d(TAG, "  params = " + params);
        LogUtil.d(TAG, "callback = " + callback);
        if (Config.isAppInDevelopMode) {
            ToastUtil.showToast(webView.getContext(), "action = " + action + " , params =" + params, 0);
        }

        // Unknown names stop here, so the factory is asked only for an existing constant; in
        // develop mode the toast above has already shown "action = null".
        if (action == null) {
            LogUtil.e(TAG, "BridgeAction Not Found ! ");
            return;
        }
        JSBAHandlerFactory.getInstance()
                .createActionHandler(action)
                .handle(webView, callback, params);
    }

}
