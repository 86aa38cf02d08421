/*
 * Receiving end of the bridge: an observer gets page actions forwarded by the handler, page
 * broadcasts, and the init notice for its own web view, each with JSON parameters.
 */
package com.bratelin.jsbridge.observer;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;

import org.json.JSONObject;

public interface IJSMessageObserver {

    /**
     * 接收JavaScript调用的Action动作
     *
     * @param action 动作
     * @param param  参数
     */
    public void onActionReceived(ExWebView mWebView, BridgeAction action, JSONObject param);

    /**
     * 接收JavaScript配置页面广播通知
     */
    public void onBroadCastReceived(JSONObject broadCastJson);

    /**
     * JavaScript页面初始化通知
     */
    public void onWebViewInitDone(ExWebView exWebView, String callback, JSONObject param);

}
