/*
 * Opens a page URL in an activity chosen by substrings of the URL, passing the URL and title as
 * extras; local market pages are started for a result and get a prefixed URL.
 */
package com.bratelin.jsbridge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bratelin.config.Config;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.ExWebActivity;
import com.bratelin.ui.activity.ExWebChartActivity;
import com.bratelin.ui.activity.ExWebTaskActivity;
import com.bratelin.ui.activity.ExWebTaskDetailActivity;
import com.bratelin.ui.activity.MarketActivityNew;

public class BridgeUtils {
    private BridgeUtils() {
    }

    public static void openWebLink(Context mContext, String url, String title) {
        int requestCode = 0;
        Intent intent = new Intent();
        HBDebug.v("sam", "openWebLink:start url:" + url + " title:" + title);
        if (!TextUtils.isEmpty(url)) {
            // Checks run in order and the first match wins, so "item/project" goes to
            // ExWebTaskActivity, and a URL containing both "item" and "chart" goes to
            // ExWebTaskDetailActivity.
            if (url.contains("project")) {
                intent.setClass(mContext, ExWebTaskActivity.class);
            } else if (url.contains("item")) {
                intent.setClass(mContext, ExWebTaskDetailActivity.class);
            } else if (url.contains("chart") || url.contains("create")) {
                intent.setClass(mContext, ExWebChartActivity.class);
            } else if (url.startsWith("index.html") && !url.contains("http")) {
                // When already inside MarketActivityNew, its own intent is reused, so the extras
                // it was started with travel on alongside the new URL and title.
                if (mContext instanceof MarketActivityNew) {
                    MarketActivityNew maNewActivity = (MarketActivityNew) mContext;
                    intent = maNewActivity.getIntent();
                }
                intent.setClass(mContext, MarketActivityNew.class);
                // A nonzero request code makes the launch use startActivityForResult, which needs
                // mContext to be an Activity.
                requestCode = 32;
                url = Config.MARKET_DOWN_URL_PREFIX.concat(url);
            } else {
                intent.setClass(mContext, ExWebActivity.class);
            }
        }
        intent.putExtra("PARAM_KEY_URL", url);
        intent.putExtra("PARAM_KEY_TITLE", title);
        if (requestCode == 0) {
            mContext.startActivity(intent);
        } else {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

}
