/*
 * Turns results from the scan, map, user-picker and rich-editor activities back into JSON
 * callbacks for the hooked ExWebView page. Callers hook the web view on the shared instance, then
 * forward onActivityResult; each case reads the callback name from the result intent, wraps the
 * payload in a CallbackResult, serializes it with JsonParser and hands it to CallbackHandler.
 */
package com.bratelin.jsbridge.utils;

import android.app.Activity;
import android.content.Intent;

import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.MapCallbackResult;
import com.bratelin.jsbridge.model.RichEditorCallbackResult;
import com.bratelin.jsbridge.model.ScanCallbackResult;
import com.bratelin.jsbridge.model.UsersCallback;
import com.bratelin.model2.LocationInfo;
import com.bratelin.tools.HBUtils;
import com.bratelin.ui.activity.JSMapActivity;
import com.bratelin.ui.activity.JSRichEditorActivity;
import com.bratelin.ui.activity.JSScanActivity;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.util.ArrayList;
import java.util.List;

public class JSBridgeCallBackUtils {

    /**
     * Web view that receives every callback; it stays null until hook is called, and the latest
     * hook replaces it for all later results.
     */
    private ExWebView mWebView;

    static JSBridgeCallBackUtils instance;

    private JSBridgeCallBackUtils() {
    }

    public static JSBridgeCallBackUtils getInstance() {
        if(instance == null) {
            instance = new JSBridgeCallBackUtils();
        }
        return instance;
    }

    /**
     * Returns this so hooking and result delivery can be chained on the shared instance.
     */
    public JSBridgeCallBackUtils hook(ExWebView webView) {
        mWebView = webView;
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK with non-null data; any other outcome, or an unknown
        // request code, sends nothing to the page.
        switch (requestCode) {
            case JSScanActivity.REQ_CODE_JS_SCAN:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String result = data.getStringExtra("EXTRA_KEY_RESULT");
                    String calbackStr = data.getStringExtra("EXTRA_KEY_CALLBACK");
                    CallbackResult callback = new CallbackResult();
                    callback.callback = calbackStr;
                    callback.result = new ScanCallbackResult(result);
                    // Scan results go through bridgeCallBack, while map and rich-editor results go
                    // through bridgeEmit.
                    CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(JsonParser.toJson(callback));
                }
                break;
            case JSMapActivity.REQ_CODE_MAP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String callbackStr = data.getStringExtra("EXTRA_KEY_CALLBACK");
                    // The location extra is used without a null check, so a map result must carry
                    // EXTRA_KEY_LOCATION_INFO.
                    LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("EXTRA_KEY_LOCATION_INFO");
                    CallbackResult callback = new CallbackResult();
                    MapCallbackResult result = new MapCallbackResult(new MapCallbackResult.Location(locationInfo.getAddress(),
                            locationInfo.getAddressDetail(), locationInfo.getLatitude(), locationInfo.getLongitude()));
                    callback.result = result;
                    callback.callback = callbackStr;
                    CallbackHandler.getInstance().hook(mWebView).bridgeEmit(JsonParser.toJson(callback));
                }
                break;
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Request code 100 delivers an updated UserField under "fieldUpdate"; a null
                    // field sends nothing.
                    UserField userField = (UserField) data.getSerializableExtra("fieldUpdate");
                    String calbackStr = data.getStringExtra("EXTRA_KEY_CALLBACK");
                    if (userField != null) {
                        List<UserValue> pushables = userField.getPushables();
                        // With pushable values, they are sent as a UsersCallback with an empty
                        // error string; with none, the page gets a cancel for the same callback
                        // name.
                        if (!HBUtils.isEmpty(pushables)) {
                            List<UserValue> vds = new ArrayList<UserValue>();
                            CallbackResult callback = new CallbackResult();
                            callback.result = new UsersCallback(pushables);
                            callback.callback = calbackStr;
                            callback.error = "";
                            String json = JsonParser.toJson(callback);
                            CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(json);
                        } else {
                            CallbackHandler.getInstance().hook(mWebView).bridgeCancel(calbackStr);
                        }
                    }
                }
                break;
            case JSRichEditorActivity.REQ_CODE_JS_RICH_EDITOR:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String content = data.getStringExtra("KEY_RICH_CONTENT");
                    String callback = data.getStringExtra("KEY_RICH_EDITOR_CALLBACK");
                    // The rich-editor callback name and content come under their own KEY_RICH_*
                    // extras rather than the EXTRA_KEY_* names used by the other cases.
                    CallbackResult callbackResult = new CallbackResult.Builder()
                                                    .callback(callback)
                                                    .result(new RichEditorCallbackResult(content))
                                                    .build();
                    CallbackHandler.getInstance().hook(mWebView).bridgeEmit(JsonParser.toJson(callbackResult));
                }
                break;
            default:
                break;
        }
    }
}
