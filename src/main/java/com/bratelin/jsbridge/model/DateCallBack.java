package com.bratelin.jsbridge.model;

import java.util.HashMap;

/**
 * Callback result as a string-to-string map; put only delegates, so it behaves as in any HashMap.
 */
public class DateCallBack extends HashMap<String, String> implements ICallBackResult {
    @Override
    public String put(String key, String value) {
        return super.put(key, value);
    }
}
