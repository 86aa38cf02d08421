/*
 * Sends every link tapped in the page to ExWebActivity, once setActivity has supplied an activity
 * to start it from.
 */
package com.bratelin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratelin.ui.activity.ExWebActivity;

/**
 * Shows a rich text field's HTML; a link tapped in it opens in the app's web screen from the given activity.
 */
public class RichFieldWebView extends WebView {

    private Activity mActivity;

    public RichFieldWebView(Context context) {
        this(context, null);
    }

    public RichFieldWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mActivity == null) {
                    // With no activity yet, the WebView loads the link itself, in place.
                    return false;
                }
                Intent intent = new Intent(mActivity, ExWebActivity.class);
                intent.putExtra(ExWebActivity.PARAM_KEY_URL, url);
                mActivity.startActivity(intent);
                // Returning true stops this view from loading the link, so the field's HTML stays
                // shown.
                return true;
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
