package com.bratelin.jsbridge.model;

/**
 * Carries a share outcome; the constructor stores its argument in the field via.
 */
public class ShareCallbackResult implements ICallBackResult {
    String via;

    public ShareCallbackResult(String result) {
        this.via = result;
    }
}
