/*
 * Hosts an ExploreWebView that loads a fixed discovery page with caching turned off. Before
 * loading, it resets WebView cookies to a client id and the signed-in user's id and access token.
 * The host activity must implement NotificationGroupFragment.ActionbarControllerListener, which is
 * cast in onAttach and used in onActivityCreated to show the action bar. A static flag is set on
 * the first finished page and cleared in onDestroy. While it is set, a newly created view hides
 * its progress bar at once.
 */
package com.bratelin.ui.activity;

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
import com.bratelin.fragments.main.NotificationGroupFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.view.ExploreWebView;

public class ExploreFragment extends BaseFragment implements ExploreWebView.onPageLoad {

    private NotificationGroupFragment.ActionbarControllerListener mActionbarControllerListener;
    private ExploreWebView mWebView;
    private ProgressBar mProgressBar;
    private final String mExploreUrl ="https://www.teamapp.example/discovery/";

    /**
     * Static, so it is shared by every instance and outlives a single view.
     */
    private static boolean mInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置当前Fragment保留实例
        setRetainInstance(true);
        mActionbarControllerListener.setActionbarVisible(View.VISIBLE);
        getActivity().setTitle(R.string.tabitem_explore);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.emptyProgress);
        if (mInit) {
            mProgressBar.setVisibility(View.GONE);
        }
        mWebView = (ExploreWebView) view.findViewById(R.id.webview);
        mWebView.setOnPageLoad(this);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Cookies are set before loadUrl so that the first request already carries them.
        setCookie(mExploreUrl);
        mWebView.loadUrl(mExploreUrl);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener makes this cast throw
        // ClassCastException.
        mActionbarControllerListener = (NotificationGroupFragment.ActionbarControllerListener) activity;
    }

    private void setCookie(String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clears every WebView cookie, not only those for this URL, before the three cookies
            // below are written.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "client_id=YOUR_CLIENT_ID");
            cookieManager.setCookie(url, "user_id=" +
                    AuthorizationManager.getInstance().getUserId());
            cookieManager.setCookie(url, "token=" +
                    AuthorizationManager.getInstance().getAccessToken());
            cookieManager.getCookie(url);

        } catch (Exception e) {
        }
    }

    /**
     * Names the same layout that onCreateView inflates itself.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }

    /** The view is built in onCreateView. */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
    }

    @Override
    public void pageStart(WebView webView, String url) {

    }

    @Override
    public void pageError() {

    }

    @Override
    public void pageFinished(WebView webView, String url) {
        // Hides the progress bar after each finished page, and records the first one in the static
        // flag.
        mProgressBar.setVisibility(View.GONE);
        if (!mInit) {
            mInit = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting here makes the next new instance show its progress bar until its first page
        // finishes.
        mInit = false;
    }
}
