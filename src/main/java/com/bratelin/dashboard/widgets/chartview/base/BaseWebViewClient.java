/*
 * Passes the page-load result to a WebViewLoadListener at most once, because the flag turns later
 * onPageFinished calls on this client into no-ops.
 */
package com.bratelin.dashboard.widgets.chartview.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
    private WebViewLoadListener mWebViewLoadListener;
    /**
     * Set on the first finish and never reset.
     */
    private boolean mIsPageFinished = false;

    public BaseWebViewClient(WebViewLoadListener webViewLoadListener) {
        mWebViewLoadListener = webViewLoadListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mIsPageFinished) {
            mIsPageFinished = true;
            if (mWebViewLoadListener != null) {
                mWebViewLoadListener.onPageFinished(true);
            }
        }
    }

}
