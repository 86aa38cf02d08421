/*
 * Carries out component actions sent by a web page. handle switches on the action fixed at
 * construction. Some cases start screens directly from the web view's context. Others add the page
 * callback to the parameters and pass them to JSMessageHandler.tell, so an observer can do the
 * work and answer the page. openFilter does both: it starts the filter screen, then tells
 * observers with an object that holds only the callback.
 */
package com.bratelin.jsbridge.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bratelin.R;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.action.IComponentBridgeAction;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.AttachmentFile;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.model2.FilterParam;
import com.bratelin.model2.ItemStream;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemDiffActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.JSMapActivity;
import com.bratelin.ui.activity.JSRichEditorActivity;
import com.bratelin.ui.activity.JSScanActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.jalsalio.sdk.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBAComponentHandler extends AbsJSBAHandler implements IComponentBridgeAction {

    public JSBAComponentHandler(BridgeAction action) {
        super(action);
    }

    @Override
    public void handle(WebView mWebView, String callback, JSONObject paramsJSONObject) {
        LogUtil.d("Tata", "handle: actioin  " + action + " ， param=" + paramsJSONObject);
        // Only JSONException is caught; it is printed and the action is dropped, so a missing
        // required key means nothing happens and the page gets no reply.
        try {
            switch (action) {
                case OPEN_FILTER:
                    openFilter(mWebView, paramsJSONObject, callback);
                    break;
                case OPEN_USER_PROFILE:
                    openUserProfile(mWebView, paramsJSONObject);
                    break;
                case OpenItemDiff:
                    // The whole parameter object is mapped onto ItemDiffWrapper by JsonParser, the
                    // same work openItemDiff does.
                    ItemStream.ItemDiffWrapper itemDiffWrapper = JsonParser.fromJson(paramsJSONObject.toString(), ItemStream.ItemDiffWrapper.class);
                    ItemDiffActivity.start(mWebView.getContext(), itemDiffWrapper, "ACTION_JS_SDK");
                    break;
                case OpenUserPicker:
                    // The callback is stored in the parameters so the observer can answer the
                    // page; a null parameter object is forwarded as null and carries no callback.
                    if (paramsJSONObject != null) {
                        paramsJSONObject.put("callback", callback);
                    }
                    // The cast requires the web view to be an ExWebView; any other WebView throws
                    // ClassCastException, which handle does not catch.
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OpenUserPicker, paramsJSONObject);
                    break;
                case OpenDatePicker:
                    if (paramsJSONObject != null) {
                        paramsJSONObject.put("callback", callback);
                    }
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OpenDatePicker, paramsJSONObject);
                    break;
                case OpenAttachment:
                    openAttachment(mWebView, paramsJSONObject);
                    break;
                case GetSpaceMembers:
                    if (paramsJSONObject != null) {
                        paramsJSONObject.put("callback", callback);
                    }
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.GetSpaceMembers, paramsJSONObject);
                    break;
                case OPEN_SHARE:
                    if (paramsJSONObject != null) {
                        paramsJSONObject.put("callback", callback);
                    }
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OPEN_SHARE, paramsJSONObject);
                    break;
                case GET_LOCATION:
                    getLocation(mWebView, paramsJSONObject, callback);
                    break;
                case SCAN_QR_CODE:
                    openScanQRCode(mWebView, paramsJSONObject, callback);
                    break;
                case OpenRichEditor:
                    // Both keys are needed: "value" gates the call, and a missing "title" makes
                    // getString throw, so the editor does not open.
                    if (paramsJSONObject.has("value")) {
                        String title = paramsJSONObject.getString("title");
                        String value = paramsJSONObject.getString("value");
                        JSRichEditorActivity.start(mWebView.getContext(), title, value, callback);
                    }
                    break;
                case INSTALL_APPLICATION:
                    installApplication(mWebView, paramsJSONObject);
                    break;
                case INSTALL_PACKAGE:
                    installPackage(mWebView, paramsJSONObject);
                    break;
                case OpenItemList:
                    // Forwarded unchanged, with no callback added.
                    JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OpenItemList, paramsJSONObject);
                    break;
                case OpenItemDetail:
                    // openItemDetail only logs the parameters.
                    openItemDetail(mWebView, paramsJSONObject, callback);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the parameters and does nothing else.
     */
    private void openItemList(WebView mWebView, JSONObject paramsJSONObject, String callback) {
        HBDebug.v("jeff", "openItemList param:" + paramsJSONObject);
    }


    private void openItemDetail(WebView mWebView, JSONObject paramsJSONObject, String callback) {
        HBDebug.v("jeff", "openItemDetail param:" + paramsJSONObject);

    }


    @Override
    public void openFilter(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        // Absent ids default to 0; a present but non-numeric id makes getInt throw, which handle
        // catches before the screen opens.
        int space_id = 0;
        if (paramsJSONObject.has("space_id")) {
            space_id = paramsJSONObject.getInt("space_id");
        }

        int table_id = 0;
        if (paramsJSONObject.has("table_id")) {
            table_id = paramsJSONObject.getInt("table_id");
        }
        String andJsonString = null;
        if (paramsJSONObject.has("filters")) {
            Object filters = paramsJSONObject.get("filters");
            // Only an object is used: for {"space_id":5,"filters":[1]} the array is ignored,
            // giving space 5, table 0 and a null filter string.
            if (filters instanceof JSONObject) {
                andJsonString = paramsJSONObject.getJSONObject("filters").toString();
                LogUtil.d("tata", "openFilter: filters = " + filters);
            }
        }
        openFilter(mWebView.getContext(), space_id, table_id, andJsonString);

        // A fresh object carries only the callback and none of the filter parameters, so the
        // observer gets just the callback to answer the page with.
        JSONObject callJsonObject = new JSONObject();
        callJsonObject.put("callback", callback);
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OPEN_FILTER, callJsonObject);
    }


    /**
     * Builds the intent for ItemListFilterActivity; the context must be an Activity because the
     * screen is started for a result with request code 0 and given a slide transition.
     */
    private static void openFilter(Context context, int space_id, int table_id, String andJsonString) {
        Intent intent = new Intent();
        intent.putExtra("intentAppFilterFromWeb", true);

        intent.putExtra("intentSpaceIdKey", space_id);
        intent.putExtra("intentAppIdKey", table_id);

        // A FilterParam stored in BridgeDataBox under "KEY_FILTER_DATA" takes precedence: its
        // fields put the screen in filter mode and the page's filter string is ignored. Without
        // it, the page string is sent in webkit mode.
        FilterParam filterParam = (FilterParam) BridgeDataBox.get("KEY_FILTER_DATA");
        if (filterParam != null) {
            intent.setAction("ACTION_FILTER_MODE");
            intent.putExtra("intentAppFilterKey", filterParam.fieldValues);
            intent.putExtra("intentAppFilterPresetKey", filterParam.mPresetFields);
            intent.putExtra("intentAppFilterIsSetKey", filterParam.mIsSetFields);
        } else {
            intent.setAction("ACTION_WEBKIT_MODE");
            intent.putExtra("intentAppFilterStrKey", andJsonString);
        }
        intent.setClass(context, ItemListFilterActivity.class);
        ((Activity) context).startActivityForResult(intent, 0);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    @Override
    public void openUserProfile(WebView mWebView, JSONObject paramsJSONObject) {
        // A missing or unparseable user_id leaves 0; the parse error is printed here rather than
        // passed up to handle.
        int userId = 0;
        if (paramsJSONObject.has("user_id")) {
            try {
                userId = paramsJSONObject.getInt("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(mWebView.getContext(), UserDetailActivity.class);
        // Only the user id comes from the page; the space id is 0, and the name and avatar link
        // are null.
        int spaceId = 0;
        String memberName = null;
        String avatarLargeLink = null;

        intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(spaceId, userId, memberName, avatarLargeLink));
        mWebView.getContext().startActivity(intent);
    }

    @Override
    public void openItemDiff(WebView mWebView, JSONObject paramsJSONObject) {
        ItemStream.ItemDiffWrapper itemDiffWrapper = JsonParser.fromJson(paramsJSONObject.toString(), ItemStream.ItemDiffWrapper.class);
        ItemDiffActivity.start(mWebView.getContext(), itemDiffWrapper, "ACTION_JS_SDK");
    }

    @Override
    public void openUserPicker(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        if (paramsJSONObject != null) {
            paramsJSONObject.put("callback", callback);
        }
        // Unlike the OpenUserPicker case in handle, which forwards unconditionally, this forwards
        // only while the web view is shown on screen.
        if (mWebView.isShown()) {
            JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OpenUserPicker, paramsJSONObject);
        }
    }

    @Override
    public void openDatePicker(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        if (paramsJSONObject != null) {
            paramsJSONObject.put("callback", callback);
        }
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.OpenDatePicker, paramsJSONObject);
    }

    @Override
    public void openAttachment(WebView mWebView, JSONObject paramsJSONObject) {
        // The whole parameter object is mapped onto AttachmentFile, but only its file value
        // reaches AttachDetailActivity.
        AttachmentFile attachmentFile = JsonParser.fromJson(paramsJSONObject.toString(), AttachmentFile.class);


        Intent intent = new Intent(mWebView.getContext(), AttachDetailActivity.class);
        intent.putExtra("fileValue", attachmentFile.getFileValue());
        mWebView.getContext().startActivity(intent);
    }

    @Override
    public void getSpaceMembers(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        if (paramsJSONObject != null) {
            paramsJSONObject.put("callback", callback);
        }
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.GetSpaceMembers, paramsJSONObject);
    }

    @Override
    public void installApplication(WebView mWebView, JSONObject paramsJSONObject) {
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.INSTALL_APPLICATION, paramsJSONObject);
    }

    @Override
    public void installPackage(WebView mWebView, JSONObject paramsJSONObject) throws JSONException {
        JSMessageHandler.getInstance().tell((ExWebView) mWebView, BridgeAction.INSTALL_PACKAGE, paramsJSONObject);
    }

    @Override
    public void openScanQRCode(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        // Without "needResult" nothing opens; org.json getBoolean also accepts the strings "true"
        // and "false".
        if (paramsJSONObject.has("needResult")) {
            boolean needResult = paramsJSONObject.getBoolean("needResult");
            JSScanActivity.start(mWebView.getContext(), needResult, callback);
        }
    }


    @Override
    public void getLocation(WebView mWebView, JSONObject paramsJSONObject, String callback) throws JSONException {
        // Needs "position" with numeric "lat" and "lng". For
        // {"position":{"lat":31.2,"lng":121.5}}, JSMapActivity gets 31.2 and 121.5 with the
        // callback; a missing lat throws, and handle drops the action.
        if (paramsJSONObject.has("position")) {
            JSONObject position = paramsJSONObject.getJSONObject("position");
            double lat = position.getDouble("lat");
            double lng = position.getDouble("lng");
            JSMapActivity.start(mWebView.getContext(), lat, lng, callback);
        }
    }


}
