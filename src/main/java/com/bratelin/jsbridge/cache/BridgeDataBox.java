/*
 * Holds bridge data objects in one static, process-wide map keyed by string: put replaces any
 * earlier entry under the same key, get returns null for an absent key, and clear empties
 * everything.
 */
package com.bratelin.jsbridge.cache;

import com.bratelin.model2.IBridgeData;

import java.util.HashMap;
import java.util.Map;

public class BridgeDataBox {
    public static Map<String, IBridgeData> dataMap = new HashMap<>();

    public static final String KEY_INIT_DATA = "KEY_INIT_DATA";
    public static final String KEY_FILTER_DATA = "KEY_FILTER_DATA";

    private BridgeDataBox() {
    }

    public static void put(String key, IBridgeData data) {
        dataMap.put(key, data);
    }

    public static IBridgeData get(String key) {
        return dataMap.get(key);
    }

    public static void clear() {
        dataMap.clear();
    }

}
