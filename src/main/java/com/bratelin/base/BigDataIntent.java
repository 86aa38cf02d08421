/*
 * Lazily created singleton that passes objects by string key. get removes the entry as it reads
 * it, so each put can be read once and a repeated get returns null.
 */
package com.bratelin.base;

import java.util.HashMap;
import java.util.Map;

public class BigDataIntent {

    private static BigDataIntent instance;

    private BigDataIntent() {
    }

    public static BigDataIntent getInstance() {
        if (instance == null) {
            instance = new BigDataIntent();
        }
        return instance;
    }

    private Map<String, Object> bigData = new HashMap<>();

    public void put(String key, Object data) {
        bigData.put(key, data);
    }

    public Object get(String key) {
        Object value = bigData.get(key);
        bigData.remove(key);
        return value;
    }
}
