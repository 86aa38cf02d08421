/*
 * Shows a web page in an ExploreWebView after writing the user id, access token and a client id
 * into the cookie store for that page's URL, so the page gets the session. initView wires up the
 * progress bar and the web view, registers this fragment as the page-load listener, turns off
 * caching, sets the cookies and then loads the URL. The static mInit flag is shared by every
 * instance: pageFinished sets it, initView reads it to skip the progress bar on later inflations,
 * and onDestroy clears it.
 */
package com.bratelin.fragments.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bratelin.R;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.view.ExploreWebView;

public class ExploreFragment extends BaseFragment implements ExploreWebView.onPageLoad {

    private ExploreWebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * Static, so it survives across instances and view rebuilds until onDestroy resets it; false
     * means no page has finished loading yet.
     */
    private static boolean mInit = false;
    private final String mExploreUrl = "https://www.teamapp.example/discovery/";

    public ExploreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment instance is kept across configuration changes, so its fields survive while
        // the view is rebuilt through initView.
        setRetainInstance(true);
        getActivity().setTitle(R.string.tabitem_explore);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    protected void initView(View inflated, LayoutInflater inflater) {
        mProgressBar = (ProgressBar) inflated.findViewById(R.id.emptyProgress);
        if (mInit) {
            // page already loaded once, so the progress bar is not shown again
            mProgressBar.setVisibility(View.GONE);
        }

        mWebView = (ExploreWebView) inflated.findViewById(R.id.webview);
        mWebView.setOnPageLoad(this);

        WebSettings mWebSettings = mWebView.getSettings();
        // Every load fetches from the network instead of the WebView cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies must be in place before loadUrl, or the first request goes out without them.
        setCookie(mExploreUrl);
        mWebView.loadUrl(mExploreUrl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void setCookie(String url){
        // Any exception while reaching the cookie store or the authorization manager is dropped,
        // and the page then loads without these cookies.
        try {
            //set cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, "client_id=CLIENT_ID_PLACEHOLDER");
            cookieManager.setCookie(url, "user_id=" + AuthorizationManager.getInstance().getUserId());
            cookieManager.setCookie(url, "token=" + AuthorizationManager.getInstance().getAccessToken());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_explore;
    }


    @Override
    public void pageStart(WebView view, String url) {

    }

    @Override
    public void pageError() {

    }

    @Override
    public void pageFinished(WebView view, String url) {
        mProgressBar.setVisibility(View.GONE);
        // Only ever turns false into true; later finishes leave it set.
        if (!mInit) mInit = !mInit;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInit = false;
    }
}
