package com.bratelin.jsbridge.core;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bratelin.jsbridge.BridgeActionClient;
import com.bratelin.tools.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript bridge,获取js 数据
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "SameParameterValue"})
public class JSBridge {
    private static final String TAG = "JSBridge";
    public static final String URI_SCHEMA = "bratelin://hybrid";
    public static final String MODULE_NAME = "hybrid";
    public static final String ACTION_KEY = "action=";
    public static final String PARAMS_KEY = "params=";
    public static final String CALLBACK_KEY = "callback=";

    public static String callJava(WebView webView, String urlStr) {
        String methodName = "", callbackId = "", params = null;
        JSONObject paramJsonObject = null;
        JSMessage message = null;
        if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith(URI_SCHEMA)) {
            Uri uri = Uri.parse(urlStr);
            LogUtil.d(TAG, "callJava: uri = " + uri);
            /**
             *   ext : hybrid
             *   action + 参数  bratelin://hybrid?action=toast&params={"message":"Hello World"}
             *
             */
            uri.getHost();
            /**
             * 1. 获取方法名称,参数
             */
            String queryStr = uri.getEncodedQuery();
            /**
             *
             * queryStr :  action=toast\u0026params={"message":"Hello World"}\u0026callback=__hblt487tn
             *
             */
            if (!TextUtils.isEmpty(queryStr)) {
                message = new JSMessage();
                if (queryStr.contains("&")) {
                    // Fields are found by position, not by name: the action must come first, and
                    // callback and params are each read from the second field if it starts with
                    // their key, else from the last field.
                    String[] actionStrArray = queryStr.split("&");
                    methodName = actionStrArray[0].replace(ACTION_KEY, "");
                    if (queryStr.contains(CALLBACK_KEY)) {
                        // Example: action=toast&params=%7B%7D&callback=__hb1 splits into three
                        // fields; the second starts with params=, so the callback comes from the
                        // last field, __hb1.
                        callbackId = (actionStrArray[1].startsWith(CALLBACK_KEY) ? actionStrArray[1] : actionStrArray[actionStrArray.length - 1]).replace(CALLBACK_KEY, "");
                    }

                    if (queryStr.contains(PARAMS_KEY)) {
                        params = actionStrArray[1].startsWith(PARAMS_KEY) ? actionStrArray[1] : actionStrArray[actionStrArray.length - 1];
                        params = params.replace(PARAMS_KEY, "");
                        try {
                            // Only params is URL-decoded, because the query was taken in encoded
                            // form; URLDecoder also turns + into a space. The action and callback
                            // id stay as they appear.
                            params = URLDecoder.decode(params, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // A JSON parse failure is only logged; params stays null while the action
                        // still goes through.
                        paramJsonObject = params != null ? new JSONObject(params) : null;
                    } catch (JSONException e) {
                        LogUtil.e("Tata", "JS Bridge JSON parse exception : " + e.getMessage());
                        e.printStackTrace();
                    }

                } else {
                    // Without any &, the whole query is the action, leaving an empty callback id
                    // and null params.
                    methodName = queryStr.replace(ACTION_KEY, "");
                }

                message.action = methodName;
                message.callback = callbackId;
                message.params = paramJsonObject;

            }
        }
        BridgeActionClient.getInstance().handle(webView,message);
        return null;
    }

}
