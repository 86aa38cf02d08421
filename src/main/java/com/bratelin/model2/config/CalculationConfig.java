/*
 * Config for calculation fields: it keeps the preset and em lists of BaseConfig and adds a
 * displayMode map from string keys to string values.
 */
package com.bratelin.model2.config;

import com.bratelin.model2.config.base.BaseConfig;
import com.bratelin.model2.config.base.BaseValues;

import java.util.HashMap;

public class CalculationConfig<T extends BaseValues> extends BaseConfig {
    public HashMap<String, String> displayMode;

    public HashMap<String, String> getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(HashMap<String, String> displayMode) {
        this.displayMode = displayMode;
    }
}
