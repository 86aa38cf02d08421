/*
 * Builds GET requests for three server configuration documents: item field layout, category colors
 * and field stats. Each cached getter reads a string from SharedPreferenceUtil and uses it to
 * decide whether the ConfigFilter should be flagged to use an etag. What is cached under those
 * keys therefore shapes the request.
 */
package com.jalsalio.sdk.provider;

import android.text.TextUtils;

import com.bratelin.config.Config;
import com.bratelin.model2.CategoryColorConfig;
import com.bratelin.model2.FieldStats;
import com.bratelin.model2.config.ItemFieldConfig;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.jalsalio.sdk.Request;
import com.jalsalio.sdk.filter.ConfigFilter;
import com.jalsalio.sdk.volley.VolleyProvider;

public class ConfigProvider extends VolleyProvider {

    public ConfigProvider() {

    }

    public Request<ItemFieldConfig> getItemFieldConfig() {
        ConfigFilter configFilter = new ConfigFilter().getItemFieldLayout();
        // A non-empty cached value under "itemFieldLayout" turns the etag on; null or empty leaves
        // the filter as built.
        String itemFieldLayoutStr = SharedPreferenceUtil.getInstance().getString("itemFieldLayout");
        if (null != itemFieldLayoutStr && !itemFieldLayoutStr.isEmpty()) {
            configFilter.setNeedEtag(true);
        }
        return get(configFilter, ItemFieldConfig.class);
    }
    
    public Request<CategoryColorConfig> getCategoryColorConfig() {
        ConfigFilter configFilter = new ConfigFilter().getCategoryColor();
        String categoryColorStr = SharedPreferenceUtil.getInstance().getString("categoryColor");
        // Sets the flag in both branches: true only when nothing is cached under "categoryColor"
        // and Config.categoryColorList is non-empty, false otherwise.
        if (TextUtils.isEmpty(categoryColorStr) && !HBUtils.isEmpty(Config.categoryColorList)) {
            configFilter.setNeedEtag(true);
        }else{
            configFilter.setNeedEtag(false);
        }
        return get(configFilter, CategoryColorConfig.class);
    }

    public Request<FieldStats> getFieldStatsConfig() {
        ConfigFilter configFilter = new ConfigFilter().getFieldStats();
        String fieldStatsStr = SharedPreferenceUtil.getInstance().getString("fieldStats");
        // 仅当缓存中含有 calculation 时才使用 Etag
        if (null != fieldStatsStr && !fieldStatsStr.isEmpty() && fieldStatsStr.contains("calculation")) {
            configFilter.setNeedEtag(true);
        }
        return get(configFilter, FieldStats.class);
    }
    
    /**
     * Same route as getFieldStatsConfig, but it neither reads the cache nor touches the etag flag.
     */
    public Request<FieldStats> getFieldStatsConfigNoEtag() {
        ConfigFilter configFilter = new ConfigFilter().getFieldStats();
        return get(configFilter, FieldStats.class);
    }
}
