/*
 * Configures a WebView once, in the two-argument constructor that the other constructor delegates
 * to. It enables JavaScript and DOM storage and installs a WebViewClient that keeps navigation
 * inside the view. The client forwards page start, finish and error callbacks to whatever
 * onPageLoad listener is set at that moment. Events that arrive before setOnPageLoad is called are
 * dropped.
 */
package com.bratelin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the discovery pages: scripts on, links open inside it, and the page's start, end and load
 * errors are told to an onPageLoad listener.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ExploreWebView extends WebView {

    /**
     * pageError carries no details; the error code, description and URL stay in the client.
     */
    public interface onPageLoad {
        void pageStart(WebView view, String url);

        void pageFinished(WebView view, String url);

        void pageError();
    }

    private onPageLoad mOnPageLoad;

    public ExploreWebView(Context context) {
        this(context, null);
    }

    public ExploreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mOnPageLoad != null) {
                    mOnPageLoad.pageStart(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mOnPageLoad != null) {
                    mOnPageLoad.pageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mOnPageLoad != null) {
                    mOnPageLoad.pageError();
                }
            }
        });
    }

    public void setOnPageLoad(onPageLoad listener) {
        mOnPageLoad = listener;
    }
}
