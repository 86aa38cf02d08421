package com.bratelin.jsbridge.core;

/**
 * JavaScrpit bridge 对外暴露的几个接口事件
 *
 * 1.callback 回调事件
 *
 * 2.emit 分发事件
 *
 * 3.cancle 共有事件
 *
 *
 */
public interface IBridgeAction {
    void bridgeCallBack(String json);

    void bridgeEmit(String json);

    void bridgeCancel(String callback);

}
