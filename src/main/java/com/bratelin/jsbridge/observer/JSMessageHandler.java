/*
 * Singleton hub between the bridge action handlers and their observers. add puts an observer in a
 * list and maps its web view to it. tell and sendBroadCast loop over that list, while tellInitDone
 * looks up only the mapped observer. onPause and onResume keep a separate idle list that
 * isObserverAvailable reads, and clearAll empties all three static collections.
 */
package com.bratelin.jsbridge.observer;

import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class JSMessageHandler implements IJSMessageHandler {
    private static final String TAG = "JSMessageHandler";
    /**
     * Created lazily on the first getInstance call; the collections are static, so every caller
     * shares them.
     */
    private static JSMessageHandler instance = null;

    private static final ArrayList<IJSMessageObserver> observerList = new ArrayList<IJSMessageObserver>();
    private static final ArrayList<IJSMessageObserver> idleObserveList = new ArrayList<IJSMessageObserver>();

    private static final LinkedHashMap<ExWebView, IJSMessageObserver> observerHashMap = new LinkedHashMap<>();
    private JSMessageHandler() {
    }

    public static JSMessageHandler getInstance() {
        if (instance == null) {
            instance = new JSMessageHandler();
        }
        return instance;
    }


    @Override
    public void add(IJSMessageObserver observer, ExWebView exWebView) {
        LogUtil.d(TAG, "add observer = " + observer);
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
        // One observer per web view: a later add for the same web view replaces the earlier entry,
        // while the list keeps both observers.
        observerHashMap.put(exWebView,observer);
    }

    @Override
    public void remove(IJSMessageObserver observer, ExWebView exWebView) {
        // The two removals are independent: the mapping is removed by web view alone, even if it
        // pointed at another observer.
        observerList.remove(observer);
        observerHashMap.remove(exWebView);
    }

    /**
     * 发出通知
     */
    @Override
    public void tell(ExWebView mWebView, final BridgeAction action, final JSONObject param) {
        int visibility = mWebView.getVisibility();
        LogUtil.d(TAG, "tell: visibility =" + visibility);
        if (observerList != null) {
            HBDebug.v("jeff", "tell:" + observerList.size());
            // Every listed observer receives the action, whatever web view sent it; the idle list
            // is not consulted here.
            for (IJSMessageObserver o : observerList) {
                o.onActionReceived(mWebView, action, param);
            }
        }
    }

    /**
     * 发出通知
     */
    @Override
    public void sendBroadCast(JSONObject broadCastJson) {
        if (observerList != null) {
            for (IJSMessageObserver o : observerList) {
                o.onBroadCastReceived(broadCastJson);
            }
        }
    }

    /**
     * 页面初始化通知
     */
    public void tellInitDone(ExWebView exWebView, String callbackString, JSONObject param) {
        LogUtil.d(TAG, "tellInitDone: exWebView="+exWebView);
        // Init goes only to the observer mapped to this web view; if none is mapped, it is
        // dropped.
        if (observerHashMap.get(exWebView) != null) {
            observerHashMap.get(exWebView).onWebViewInitDone(exWebView, callbackString, param);
        }
        HBDebug.v("jeff", "tellInitDone3");
    }

    @Override
    public void onPause(IJSMessageObserver observer) {
        // Repeated pauses leave a single entry, so one onResume makes the observer available
        // again.
        if (!idleObserveList.contains(observer)) {
            idleObserveList.add(observer);
        }
    }

    @Override
    public void onResume(IJSMessageObserver observer) {
        idleObserveList.remove(observer);
    }

    public boolean isObserverAvailable(IJSMessageObserver o) {
        return !idleObserveList.contains(o);
    }

    public void clearAll(){
        observerHashMap.clear();
        idleObserveList.clear();
        observerList.clear();
    }
}
