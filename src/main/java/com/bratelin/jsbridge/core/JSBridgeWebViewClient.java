/*
 * Drives a ProgressBar from WebView load events and reports page start, finish and errors to
 * listeners. onPageStarted shows the bar at 5 and starts a Timer that posts a tick to a
 * main-thread Handler every 200 ms from its own thread. Each tick adds 10 to curProgress, so the
 * ticks at 0, 200 and 400 ms bring it to 35. onPageFinished, or the view leaving its window,
 * cancels the timer, and the finish message sets 100 and hides the bar. Page loads also tag
 * non-.html URLs with a client cookie and clear the WebView's history.
 */
package com.bratelin.jsbridge.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import java.util.Timer;
import java.util.TimerTask;

public class JSBridgeWebViewClient extends WebViewClient {

    private static final String TAG = JSBridgeWebViewClient.class.getSimpleName();
    private ExWebView exWebView;
    private ProgressBar progressbar;
    public static final int MSG_PAGE_START = 0;
    public static final int MSG_PAGE_FINISHED = 100;
    public static final int MSG_PAGE_PROGRESSING = 300;
    /**
     * Written only inside the handler, on the main thread, so the timer thread never touches it.
     */
    private int curProgress = 0;

    public JSBridgeWebViewClient(ExWebView exWebView, ProgressBar progressbar) {
        this.exWebView = exWebView;
        this.progressbar = progressbar;
        // A page closed while loading never reaches onPageFinished, so its timer stops with the view.
        exWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself, with no app-side routing.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Logs every resource request as JSON, then lets the default loading go ahead unchanged.
        LogUtil.d(TAG, "shouldInterceptRequest: request = " + JsonParser.toJson(request));
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errcode, String description, String failingUrl) {
        LogUtil.d(TAG, "onReceivedError: errcode =" + errcode + " , description = " + description);
        super.onReceivedError(view, errcode, description, failingUrl);
        // Only this four-argument overload reports to the listener, and the report is skipped when
        // no listener is set.
        if (onReceivedErrorListener != null) {
            onReceivedErrorListener.onReceivedError(view, errcode, description, failingUrl);
        }
    }

    /**
     * Tags requests to this URL with the bratelin_client=android cookie. It runs before
     * super.onPageStarted, and any failure is swallowed, so the page still loads without the
     * cookie.
     */
    private void setCookie(String url) {
        LogUtil.d(TAG, "setCookie: url = " + url);
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "bratelin_client=android");
        } catch (Exception e) {
            // cookie setup failures are ignored
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d(TAG, "onPageStarted: ");
        if (exWebView.onWebPageLoadListener != null)
            exWebView.onWebPageLoadListener.onPageStart();
        // Empty URLs and URLs ending in .html get no cookie.
        if (!TextUtils.isEmpty(url) && !url.endsWith(".html")) {
            setCookie(url);
        }
        handler.sendEmptyMessage(MSG_PAGE_START);
        // A second start before finish, as on a redirect, would otherwise leave two timers ticking
        // and double the step per 200 ms.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_PAGE_PROGRESSING);
            }
        }, 0, 200);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "onPageFinished: ");
        // Clearing history on every finish leaves the WebView with no earlier pages to go back to.
        view.clearHistory();
        super.onPageFinished(view, url);
        if (exWebView.onWebPageLoadListener != null)
            exWebView.onWebPageLoadListener.onPageFinished();
        // Setting timer to null makes ticks already queued on the handler do nothing, and makes
        // the detach listener skip its cancel.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        handler.sendEmptyMessage(MSG_PAGE_FINISHED);
    }

    /**
     * Bound to the main looper so all ProgressBar updates run on the UI thread, even though ticks
     * are sent from the Timer's thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_START:
                    curProgress = 5;
                    progressbar.setVisibility(View.VISIBLE);
                    break;
                case MSG_PAGE_PROGRESSING:
                    // Drops ticks that were queued before the timer was cancelled, so curProgress
                    // stays where the finish or detach left it.
                    if (timer == null) {
                        break;
                    }
                    curProgress += 10;
                    break;
                case MSG_PAGE_FINISHED:
                    curProgress = 100;
                    progressbar.setProgress(100);
                    progressbar.setVisibility(View.GONE);
                    break;
            }
            // Runs for every message, so the bar shows 5 on start and the new value after each
            // live tick; nothing here bounds curProgress, which grows by 10 per tick until the
            // timer stops.
            progressbar.setProgress(curProgress);
            super.handleMessage(msg);
        }
    };
    /**
     * Non-null only from onPageStarted until onPageFinished or detach; the handler reads it on the
     * main thread to tell live ticks from stale ones.
     */
    private Timer timer = null;

    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errcode, String description, String failingUrl);
    }

    OnReceivedErrorListener onReceivedErrorListener;

    /**
     * Replaces any earlier listener; passing null stops error reports.
     */
    public void setOnReceivedErrorListener(OnReceivedErrorListener onReceivedErrorListener) {
        this.onReceivedErrorListener = onReceivedErrorListener;
    }
}
