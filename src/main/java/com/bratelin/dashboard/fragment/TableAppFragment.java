/*
 * Shows one app's web page for a table inside an ExWebView and answers the page's bridge requests.
 * onActivityCreated restores the ids and calls requestTableApp, which fetches the table's apps and
 * loads the Android URL of the one whose id equals appId. When the page reports that it is ready,
 * onWebViewInitDone takes a ticket from TicketManager or from the server, and callbackData then
 * fetches the table and sends an InitCallBack back through CallbackHandler, also storing it in
 * BridgeDataBox. The fragment registers with JSMessageHandler in initView, forwards pause and
 * resume to it, and removes itself in onDestroy. Pull-to-refresh reloads the page and is only
 * offered while the page is scrolled to the top.
 */
package com.bratelin.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.dashboard.base.BaseDashboardTabFragment;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.cache.TicketManager;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.BridgeData;
import com.bratelin.jsbridge.model.InitCallBack;
import com.bratelin.jsbridge.observer.IJSMessageObserver;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Table;
import com.bratelin.model2.Ticket;
import com.bratelin.model3.App;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.view.CustomSwipeRefreshLayout;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableAppFragment extends BaseDashboardTabFragment implements IJSMessageObserver, SwipeRefreshLayout.OnChildScrollUpCallback, ExWebView.OnWebPageLoadListener {
    /**
     * Both ids default to 0 until set by newInstance, the setters or the saved state.
     */
    private long tableId;
    private long appId;
    private ExWebView mExWebView;
    private App mCurrentApp;
    private CustomSwipeRefreshLayout customSwipeRefreshLayout;

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The ids are kept in fields rather than in arguments. They are set here or through the
     * setters, and are kept in the saved instance state across recreation.
     */
    public static TableAppFragment newInstance(long tableId, long appid) {
        TableAppFragment fragment = new TableAppFragment();
        fragment.setTableId(tableId);
        fragment.setAppId(appid);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_table_app;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        initSwipeRefreshLayout(rootView);
        // The layout's refresh view must be a CustomSwipeRefreshLayout, otherwise this cast
        // throws.
        customSwipeRefreshLayout = (CustomSwipeRefreshLayout) getSwipeRefreshLayout();
        customSwipeRefreshLayout.setOnChildScrollUpCallback(this);

        mExWebView = (ExWebView) rootView.findViewById(R.id.ex_webview);
        mExWebView.setOnWebPageLoadListener(this);
        // Paired with the remove call in onDestroy, which uses the same web view.
        JSMessageHandler.getInstance().add(this, mExWebView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtil.d(TAG, "onAttach: ");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values win; if a key is missing, the current field value is kept as the default.
        if (savedInstanceState != null) {
            tableId = savedInstanceState.getLong("tableId", tableId);
            appId = savedInstanceState.getLong("appId", appId);
        }
        requestTableApp();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("tableId", tableId);
        outState.putLong("appId", appId);
    }

    private void requestTableApp() {
        // tableId is cast to int, so only ids within int range reach the request unchanged.
        Bratelin.appsHelper.getApps((int) tableId, new DataLoaderCallback<List<App>>() {
            @Override
            public void onLoadCacheFinished(List<App> cache) {

            }

            @Override
            public void onLoadDataFinished(List<App> netData) {
                // With an empty list or no matching app, nothing is loaded and mCurrentApp stays
                // null.
                if (!HBUtils.isEmpty(netData)) {
                    for (App app : netData) {
                        if (app.getApp_id() == appId) {
                            loadApp(app);
                            // The first app with a matching id wins.
                            break;
                        }
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {

            }
        });
    }

    private void loadApp(App app) {
        mCurrentApp = app;
        // Expects the app to carry an application with urls.
        String androidUrl = app.getApplication().getUrls().getAndroid();
        mExWebView.loadUrl(androidUrl);
    }


    @Override
    public void onRefresh() {
        // The refresh indicator is stopped in onPageFinished once the reload completes.
        mExWebView.reload();
    }

    @Override
    public void onActionReceived(ExWebView exWebView, BridgeAction action, JSONObject params) {
        try {
            // Only BROADCAST is handled, by wrapping the params as
            // {"action":"broadcast","params":...} and emitting them back to the same web view;
            // other actions are ignored.
            switch (action) {
                case BROADCAST:
                    JSONObject broadCastJson = new JSONObject();
                    broadCastJson.put("action", "broadcast");
                    broadCastJson.put("params", params);
                    CallbackHandler.getInstance().hook(exWebView).
                            bridgeEmit(broadCastJson.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebViewInitDone(final ExWebView exWebView, final String callbackString, JSONObject params) {
        LogUtil.d(TAG, "onWebViewInitDone: callback = " + callbackString);
        // BrateLin app
        if (exWebView == mExWebView) {
            final CallbackResult callback = new CallbackResult();
            int app_id = 0;
            // app_id stays 0 if the app has not been resolved yet, and that 0 is used for the
            // ticket lookup.
            if (mCurrentApp != null) app_id = mCurrentApp.getApp_id();
            LogUtil.d(TAG, "onWebViewInitDone: app_id =" + app_id);
            Ticket ticket = TicketManager.get(app_id);
            callback.callback = callbackString;
            // A cached ticket is reused only if it exists and TicketManager does not consider it
            // out of date; otherwise a new one is fetched.
            if (ticket != null && !TicketManager.isTicketOutOfDate(ticket)) {
                LogUtil.d(TAG, "Get ticket from cache");
                callback.error = "";
                callbackData(exWebView, callback, ticket);
            } else {
                Bratelin.ticketHelper.getTicket(app_id, new DataLoaderCallback<Ticket>() {
                    @Override
                    public void onLoadCacheFinished(Ticket cache) {

                    }

                    @Override
                    public void onLoadDataFinished(Ticket ticket) {
                        LogUtil.d(TAG, "Get ticket from server");
                        // Relies on mCurrentApp being set by now; the fetch time in milliseconds
                        // is stored as a string in expires before the ticket is cached.
                        ticket.app_id = mCurrentApp.getApp_id();
                        ticket.expires = String.valueOf(System.currentTimeMillis());
                        TicketManager.put(mCurrentApp.getApp_id(), ticket);
                        // mExWebView is the same object as exWebView here because of the check
                        // above.
                        callbackData(mExWebView, callback, ticket);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        // The page still gets its callback name back, now with error "404" and no
                        // result.
                        callback.error = "404";
                        CallbackHandler.getInstance().hook(mExWebView)
                                .bridgeCallBack(JsonParser.toJson(callback));
                    }
                });
            }
        }
    }

    private void callbackData(final ExWebView exWebView, final CallbackResult callback, final Ticket ticket) {

        Bratelin.tableHelper.getRealTable(tableId, false, new DataLoaderCallback<Table>() {
            @Override
            public void onLoadCacheFinished(Table cache) {

            }

            @Override
            public void onLoadDataFinished(Table table) {
                // A null table sends no callback to the page at all.
                if (table != null) {
                    table.setAppId(table.getTableId());
                    // Permissions, share data and layout fields are cleared before the table goes
                    // into the init payload.
                    table.setPermissions(null);
                    table.setTableShare(null);
                    table.setLayoutFields(null);
                    table.setShare(null);
                    InitCallBack initCallBack = new InitCallBack(table, ticket.getTicket(), ContactsManager2.getInstance().getUser(), HBUtils.getVersionName(getActivity()), ticket.app_id);
                    callback.result = initCallBack;
                    callback.error = "";
                    // The same init data is stored under "KEY_INIT_DATA" together with the table's
                    // space id, the app id and the user id.
                    BridgeDataBox.put("KEY_INIT_DATA", new BridgeData(initCallBack,
                            table.getSpaceId(), mCurrentApp.getApp_id(),
                            initCallBack.user.getUserId()));
                    CallbackHandler.getInstance().hook(exWebView)
                            .bridgeCallBack(JsonParser.toJson(callback));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorOccured(HBException exception) {
                // On failure the page receives error "404" and a toast is shown while attached.
                callback.error = "404";
                CallbackHandler.getInstance().hook(exWebView)
                        .bridgeCallBack(JsonParser.toJson(callback));
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LogUtil.d(TAG, "callbackData: callback = " + callback);
    }


    @Override
    public void onBroadCastReceived(JSONObject params) {
        try {
            JSONObject broadCastJson = new JSONObject();
            broadCastJson.put("action", "broadcast");
            broadCastJson.put("params", params);
            CallbackHandler.getInstance().hook(mExWebView).
                    bridgeEmit(broadCastJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
        // Returning true while the page is scrolled down stops the pull gesture, so a refresh only
        // starts from the top.
        return mExWebView.getScrollY() > 0;
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageFinished() {
        setRefreshing(false);
    }

    @Override
    public void onResume() {
        // JSMessageHandler is told about resume and pause so it can track whether this observer is
        // active.
        JSMessageHandler.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        JSMessageHandler.getInstance().onPause(this);
        LogUtil.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer and web view that initView registered.
        JSMessageHandler.getInstance().remove(this, mExWebView);
        super.onDestroy();
    }


}
