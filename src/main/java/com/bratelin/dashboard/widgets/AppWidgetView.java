/*
 * Embeds a web page in this dashboard widget and answers that page's bridge calls.
 * onCreateWidgetView finds the web view, and onBindWidgetData registers this widget with
 * JSMessageHandler and loads the page with the ticket and widget id. When the page reports that it
 * is initialised, onWebViewInitDone loads the widget's table and returns an init payload through
 * CallbackHandler. If loading fails before any payload was sent, the page gets an error instead.
 */
package com.bratelin.dashboard.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.widgets.base.AbstractWidget;
import com.bratelin.dashboard.widgets.base.WidgetConfig;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.InitCallBack;
import com.bratelin.jsbridge.observer.IJSMessageObserver;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Table;
import com.bratelin.model2.dashboard.widget.base.Widget;
import com.bratelin.model2.dashboard.widget.option.AppWidgetOption;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.JsonParser;

import org.json.JSONObject;

public class AppWidgetView extends AbstractWidget implements IJSMessageObserver{

    /**
     * Assigned in onCreateWidgetView; resizeLayout and onBindWidgetData dereference it, so that
     * call must come first.
     */
    private ExWebView mExWebView;
    /**
     * Set in onBindWidgetData and read in onWebViewInitDone, so binding must happen before the
     * page finishes its init.
     */
    private AppWidgetOption appWidgetOption;
    private String ticket = "";

    @Override
    public int getLayoutId() {
        return R.layout.widget_app_layout;
    }

    @Override
    protected void onCreateWidgetView(View widget) {
        mExWebView = (ExWebView) widget.findViewById(R.id.ex_webview);


    }

    @Override
    public void resizeLayout() {
        // Fills the parent in both directions rather than using a width from getSize.
        ViewGroup.LayoutParams lp = mExWebView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mExWebView.setLayoutParams(lp);
    }


    /**
     * For one widget per row the width is the screen width minus 64dp; otherwise two share the row
     * after 112dp is removed. If dipToPx(112) returns 336, a 1080px screen gives (1080 - 336) / 2
     * = 372.
     */
    private int getSize(boolean isOnePerRow) {
        int width;
        if (isOnePerRow) {
            width = HBUtils.getScreenWidth(getActivity()) - HBUtils.dipToPx(64);
        } else {
            width = (HBUtils.getScreenWidth(getActivity()) - HBUtils.dipToPx(112)) / 2;
        }
        return width;
    }

    @Override
    protected void onBindWidgetData() {
        // Registering here is what routes the page's bridge messages to the observer methods
        // below.
        JSMessageHandler.getInstance().add(this, mExWebView);
        // Only the first option is read.
        appWidgetOption = (AppWidgetOption) mWidget.getOptions().get(0);
        ticket = appWidgetOption.getTicket();

        AppWidgetOption.Component component = appWidgetOption.getComponent();

        // Full-screen mode loads the detail address and the normal tile loads the view address. A
        // widget id of 7 yields the chosen address plus "?ticket=<ticket>&widget_id=7".
        String url = isFullScreen() ? component.getDetail_addr() : component.getView_addr();
        url += "?ticket=" + appWidgetOption.getTicket() + "&widget_id=" + mWidget.getWidget_id();
        // the url carries the ticket, so it is not logged in full
        LogUtil.d(TAG, "onBindWidgetData: widget_id = " + mWidget.getWidget_id());
        mExWebView.loadUrl(url);
    }

    @Override
    public Widget.Type getType() {
        return Widget.Type.APP;
    }

    @Override
    public void onActionReceived(final ExWebView exWeb, BridgeAction action, final JSONObject param) {
        LogUtil.d(TAG, "onActionReceived: ");
    }

    @Override
    public void onWebViewInitDone(final ExWebView exWebView, String callback, JSONObject param) {
        // Returns early for init messages that come from a web view other than this widget's own.
        if (mExWebView == exWebView){
            LogUtil.d(TAG, "onWebViewInitDone: param=" + param);
            // The two loader callbacks and the error listener share this object. A non-null result
            // marks that a payload was already sent.
            final CallbackResult result = new CallbackResult();
            result.callback = callback;

            Bratelin.tableHelper.getTable(appWidgetOption.getTable_id(), new DataLoaderCallback<Table>() {
                @Override
                public void onLoadCacheFinished(Table object) {
                    LogUtil.d(TAG, "onLoadCacheFinished: ");
                    // Cached data and fresh data each call doCallback, so the page can receive the
                    // init callback twice.
                    doCallback(object);
                }

                @Override
                public void onLoadDataFinished(Table object) {
                    LogUtil.d(TAG, "onLoadDataFinished: ");
                    doCallback(object);
                }

                private void doCallback(Table object) {
                    InitCallBack.Builder builder = new InitCallBack.Builder();
                    builder.setApp_id(appWidgetOption.getApp_id())
                            .setWidget_id(mWidget.getWidget_id())
                            .setTicket(ticket)
                            .setUser(ContactsManager2.getInstance().getUser())
                            .setTable(object)
                            .setVersion(HBUtils.getVersionName(getActivity()));

                    // Must be set before sending, because onErrorOccured uses it to decide whether
                    // to report an error.
                    result.result = builder.build();
                    CallbackHandler.getInstance().hook(exWebView).bridgeCallBack(JsonParser.toJson(result));
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    LogUtil.d(TAG, "onErrorOccured: ");
                    // The page receives error "404" unless a cached table already answered it.
                    if (result.result == null) {
                        result.error = "404";
                        CallbackHandler.getInstance().hook(exWebView).bridgeCallBack(JsonParser.toJson(result));
                    }
                }
            });
        }
    }

    @Override
    public WidgetConfig getWidgetConfig() {
        // Shows the top full-screen button; in full-screen mode isFullScreen makes
        // onBindWidgetData load the detail address.
        return new WidgetConfig.Builder()
                .setTopFullScreenButtonVisible(true).build();
    }

    @Override
    public void onBroadCastReceived(JSONObject param) {
        LogUtil.d(TAG, "onBroadCastReceived: ");
    }
}
