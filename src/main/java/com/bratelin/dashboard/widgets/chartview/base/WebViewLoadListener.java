/*
 * Callback told whether a page load finished successfully.
 */
package com.bratelin.dashboard.widgets.chartview.base;

public interface WebViewLoadListener  {
    void onPageFinished(boolean isSucceed);
}
