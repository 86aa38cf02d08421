/*
 * Shows a discovery page in an ExploreWebView, first setting cookies that carry a client id and
 * the user id and access token from AuthorizationManager. Each load bypasses the WebView cache.
 * The spinner is hidden when a page finishes, and a static flag keeps it hidden for later views
 * until onDestroy clears the flag. The host activity must implement ActionbarControllerListener:
 * it is cast in onAttach and used in onActivityCreated.
 */
package com.bratelin.fragments.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.view.ExploreWebView;

public class ExploreFragment extends BaseFragment implements ExploreWebView.onPageLoad {
    private ProgressBar mProgressBar;
    private ExploreWebView mWebView;
    /**
     * Static, so all instances share it. Once any page finishes, new views skip the spinner until
     * an onDestroy resets it.
     */
    private static boolean mInit = false;
    private NotificationGroupFragment.ActionbarControllerListener mActionbarControllerListener;
    private final String mExploreUrl = "https://www.workspace.example/discovery/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // Relies on onAttach having already stored the activity as the listener.
        mActionbarControllerListener.setActionbarVisible(View.VISIBLE);
        getActivity().setTitle(R.string.tabitem_explore);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.emptyProgress);
        if (mInit) {
            mProgressBar.setVisibility(View.GONE);
        }
        mWebView = (ExploreWebView) view.findViewById(R.id.webview);
        mWebView.setOnPageLoad(this);
        WebSettings s = mWebView.getSettings();
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies are set before loadUrl so the first request already carries them.
        setCookie(mExploreUrl);
        mWebView.loadUrl(mExploreUrl);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement the listener.
        mActionbarControllerListener = (NotificationGroupFragment.ActionbarControllerListener) activity;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setCookie(String domain) {
        try {
            // Any exception while setting cookies is caught and ignored, and the page still loads
            // without them.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(domain, "client_id=YOUR_CLIENT_ID");
            cookieManager.setCookie(domain, "user_id="
                    + AuthorizationManager.getInstance().getUserId());
            cookieManager.setCookie(domain, "token="
                    + AuthorizationManager.getInstance().getAccessToken());
        } catch (Exception e) {

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }

    /** The view is built in onCreateView. */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
    }

    @Override
    public void pageStart(WebView view, String url) {

    }

    @Override
    public void pageError() {

    }

    @Override
    public void pageFinished(WebView view, String url) {
        // A finished page sets the static flag that onCreateView checks.
        mProgressBar.setVisibility(View.GONE);
        if (!mInit) {
            mInit = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInit = false;
    }
}
