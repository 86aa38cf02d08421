/*
 * Exposes a LinkedHashMap as a Map, keeping insertion order. It is null until assigned.
 */
package com.bratelin.model2;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomizationAppResult {
    private LinkedHashMap<String,String> fieldsStats;

    public Map<String, String> getFieldsStats() {
        return fieldsStats;
    }
}
