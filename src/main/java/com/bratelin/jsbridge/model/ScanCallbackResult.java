package com.bratelin.jsbridge.model;

/**
 * Carries the text of a scan back to the page callback in the field result.
 */
public class ScanCallbackResult implements ICallBackResult {
    private String result;

    public ScanCallbackResult(String result) {
        this.result = result;
    }
}
