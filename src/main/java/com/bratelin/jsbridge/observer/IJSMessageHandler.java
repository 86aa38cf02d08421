package com.bratelin.jsbridge.observer;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;

import org.json.JSONObject;

public interface IJSMessageHandler extends IJSMessageLifeCycle {

    /**
     *
     * @param observer         订阅者
     * @param jsMessageSupport 被订阅者
     */
    public void add(IJSMessageObserver observer, ExWebView jsMessageSupport);


    public void remove(IJSMessageObserver observer, ExWebView jsMessageSupport);


    /**
     * 告诉订阅者JS调用了哪些功能
     *
     * @param action 订阅者的动作
     * @param param  订阅者动作的参数
     */
    public void tell(ExWebView mWebView, BridgeAction action, JSONObject param);

    /**
     * 广播
     */
    public void sendBroadCast(JSONObject broadCastJson);


}
