/*
 * Handles window actions from a page. Only OPEN_WEB_PAGE is carried out here, by opening the link
 * through BridgeUtils. Title, toolbar, navigation bar, page config and close are forwarded
 * unchanged to observers through JSMessageHandler.tell under the same action. The
 * IWindowBridgeAction methods other than openWebPage have empty bodies, so calling them directly
 * does nothing.
 */
package com.bratelin.jsbridge.strategy;

import android.webkit.WebView;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.action.IWindowBridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.jsbridge.utils.BridgeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBAWindowHandler extends AbsJSBAHandler implements IWindowBridgeAction {

    public JSBAWindowHandler(BridgeAction action) {
        super(action);
    }

    @Override
    public void handle(WebView mWebView, String callback, JSONObject paramsJSONObject) {
        // A JSONException from openWebPage is printed, and the page is not opened.
        try {
            switch (action) {
                case OPEN_WEB_PAGE:
                    openWebPage(mWebView, paramsJSONObject);
                    break;
                case SET_TITLE:
                case SET_BOTTOM_TOOLBAR_VISIBILITY:
                case SET_NAVIGATION_BAR_VISIBILITY:
                case SET_PAGE_CONFIG:
                    // The parameters go to observers as given, with no callback added.
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, action, paramsJSONObject);
                    break;
                case CLOSE_WEB_PAGE:
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, action, paramsJSONObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty; SET_TITLE is handled by forwarding in handle instead.
     */
    @Override
    public void setTitle(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
    }

    @Override
    public void closeWebPage(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
    }

    @Override
    public void openWebPage(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
        // A missing url or title is passed on as an empty string rather than skipping the call.
        String url = "";
        if (paramsJSONObject.has("url")) {
            url = paramsJSONObject.getString("url");
        }
        String title = "";
        if (paramsJSONObject.has("title")) {
            title = paramsJSONObject.getString("title");
        }
        BridgeUtils.openWebLink(mWebView.getContext(), url, title);
    }

    @Override
    public void setBottomBarVisibility(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
    }


    @Override
    public void setNavigationBarVisibility(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
    }

    /**
     * Empty; handle has no reload case, so this is never reached through handle.
     */
    @Override
    public void reload(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {

    }

    @Override
    public void setPageConfig(WebView mWebView, JSONObject pageConfigJson) throws JSONException {
    }




}
