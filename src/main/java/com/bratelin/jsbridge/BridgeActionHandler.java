/*
 * Routes a JS bridge message, made of an action name, a params JSON object and a callback id, to
 * native behaviour. A few actions are handled here by starting activities for an item diff, an
 * attachment, the filter page or a user profile, or by opening a web link. Most UI actions are
 * passed on through JSMessageHandler.tell, with the WebView cast to ExWebView, and the listener
 * there does the work. Everything reached from handle runs inside one try block, so a bad
 * parameter, a failed cast or a non-Activity context is only logged, and this class sends the page
 * no reply.
 */
package com.bratelin.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bratelin.R;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.core.JSMessage;
import com.bratelin.jsbridge.model.AttachmentFile;
import com.bratelin.jsbridge.model.BridgeData;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.jsbridge.utils.BridgeUtils;
import com.bratelin.model2.FilterParam;
import com.bratelin.model2.ItemStream;
import com.bratelin.tools.LogUtil;
import com.bratelin.ui.activity.AttachDetailActivity;
import com.bratelin.ui.activity.ItemDiffActivity;
import com.bratelin.ui.activity.ItemListFilterActivity;
import com.bratelin.ui.activity.ItemUserActivity;
import com.bratelin.ui.activity.UserDetailActivity;
import com.jalsalio.sdk.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeActionHandler {
    private static final String TAG = BridgeActionHandler.class.getSimpleName();

    private BridgeActionHandler() {
    }

    private static BridgeActionHandler INSTANCE = null;

    /**
     * Created on the first call and reused by every later call.
     */
    public static BridgeActionHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BridgeActionHandler();
        }
        return INSTANCE;
    }

    /**
     * Unpacks the message into its three fields; a null message is ignored.
     */
    public void handle(WebView webView, JSMessage jsMessage) {
        if (jsMessage == null) {
            return;
        }
        handle(webView, jsMessage.action, jsMessage.params, jsMessage.callback);
    }

    public void handle(WebView webView, String methodName, JSONObject paramsJSONObject, String callback) {
        LogUtil.d(TAG, "-----------------------------[JS Action Handle Start]---------------------------");
        LogUtil.d(TAG, "methodName = " + methodName);
        LogUtil.d(TAG, "paramsJSONObject = " + paramsJSONObject);
        LogUtil.d(TAG, "callback = " + callback);

        // A missing params object becomes an empty one, so the handlers below can call has() and
        // put() on it without a null check.
        if (paramsJSONObject == null) {
            paramsJSONObject = new JSONObject();
        }

        final Context context = webView.getContext();
        // The lookup ignores case; an unknown name gives null and the method does nothing beyond
        // logging.
        BridgeAction action = BridgeAction.nameOf(methodName);
        LogUtil.d(TAG, "action = " + action);
        if (action != null) {
            // Any exception thrown below, including JSONException, a parse failure or a
            // ClassCastException when the WebView is not an ExWebView, ends here and is logged
            // with its message only.
            try {
                switch (action) {
                    case INIT:
                        init(webView, callback, paramsJSONObject);
                        break;
                    case BROADCAST:
                        broadcast(webView, paramsJSONObject);
                        break;
                    case GET_TABLE_DATA:
                        getTableData(webView, paramsJSONObject);
                        break;
                    case OPEN_FILTER:
                        openFilter(webView, paramsJSONObject, callback);
                        break;
                    case OPEN_USER_PROFILE:
                        openUserProfile(webView, paramsJSONObject);
                        break;
                    case OPEN_WEB_PAGE:
                        openWebPage(webView, paramsJSONObject);
                        break;
                    case CLOSE_WEB_PAGE:
                        // Closing is not done here; the params are handed to the listener, which
                        // decides how to close the page.
                        JSMessageHandler.getInstance().tell((ExWebView)webView , BridgeAction.CLOSE_WEB_PAGE, paramsJSONObject);
                        break;
                    case SET_BOTTOM_TOOLBAR_VISIBILITY:
                        setBottomToolBarVisibility(webView, paramsJSONObject);
                        break;
                    case SET_NAVIGATION_BAR_VISIBILITY:
                        setNavigationBarVisibility(webView, paramsJSONObject);
                        break;
                    case INSTALL_APPLICATION:
                        // The resolved action is passed through, so the listener receives
                        // INSTALL_APPLICATION and not one of the other install constants.
                        installAppToSpace(webView,action,paramsJSONObject);
                        break;
                    case SET_TITLE:
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.SET_TITLE, paramsJSONObject);
                        break;
                    case SET_PAGE_CONFIG:
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.SET_PAGE_CONFIG, paramsJSONObject);
                        break;
                    case OpenItemDiff:
                        // The whole params object is parsed as an ItemDiffWrapper, and the
                        // activity is started with the source tag "ACTION_JS_SDK".
                        ItemStream.ItemDiffWrapper itemDiffWrapper = JsonParser.fromJson(paramsJSONObject.toString(), ItemStream.ItemDiffWrapper.class);
                        ItemDiffActivity.start(context, itemDiffWrapper, "ACTION_JS_SDK");
                        break;
                    case OpenUserPicker:
                        if (paramsJSONObject != null) {
                            // The callback id is written into the params under "callback" so the
                            // listener can answer the page; a "callback" key the page sent itself
                            // is overwritten.
                            paramsJSONObject.put("callback", callback);
                        }
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.OpenUserPicker, paramsJSONObject);
                        break;
                    case OpenDatePicker:
                        if (paramsJSONObject != null) {
                            paramsJSONObject.put("callback", callback);
                        }
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.OpenDatePicker, paramsJSONObject);
                        break;
                    case OpenAttachment:
                        openAttachment(context, paramsJSONObject);
                        break;
                    case GetSpaceMembers:
                        if (paramsJSONObject != null) {
                            paramsJSONObject.put("callback", callback);
                        }
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.GetSpaceMembers, paramsJSONObject);
                        break;
                    case OPEN_SHARE:
                        if (paramsJSONObject != null) {
                            paramsJSONObject.put("callback", callback);
                        }
                        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.OPEN_SHARE, paramsJSONObject);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, " handle action error : " + e.getMessage());
            }
        }
    }

    /**
     * Parses the params as an AttachmentFile, and only its file value reaches
     * AttachDetailActivity, under the "fileValue" extra.
     */
    private void openAttachment(Context context, JSONObject paramsJSONObject) {
        AttachmentFile attachmentFile = JsonParser.fromJson(paramsJSONObject.toString(), AttachmentFile.class);
        Intent intent = new Intent(context, AttachDetailActivity.class);
        intent.putExtra("fileValue", attachmentFile.getFileValue());
        context.startActivity(intent);
    }

    /**
     * space_id and table_id default to 0 when absent; getInt accepts numbers and numeric strings
     * and throws JSONException for anything else, which handle catches. The filter page is started
     * first, and then the listener is told OPEN_FILTER with an object holding only the callback,
     * so it can tie the filter result to that callback.
     */
    private void openFilter(WebView webView, JSONObject paramsJSONObject, String callback) throws JSONException {
        int space_id = 0;
        if (paramsJSONObject.has("space_id")) {
            space_id = paramsJSONObject.getInt("space_id");
        }

        int table_id = 0;
        if (paramsJSONObject.has("table_id")) {
            table_id = paramsJSONObject.getInt("table_id");
        }

        // Stays null when "filters" is absent; if "filters" is present but is not an object,
        // getJSONObject throws and the filter page is never opened.
        String andJsonString = null;
        if (paramsJSONObject.has("filters")) {
            //filters 可以直接转成  andJsonString
            andJsonString = paramsJSONObject.getJSONObject("filters").toString();
        }
        openFilter(webView.getContext(), space_id, table_id, andJsonString);

        JSONObject callJsonObject = new JSONObject();
        callJsonObject.put("callback", callback);
        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.OPEN_FILTER, callJsonObject);
    }

    /**
     * The context must be an Activity, because the filter page is started for a result with
     * request code 0 and a slide animation. For example, with nothing cached and filters {"a":1},
     * the intent gets ACTION_WEBKIT_MODE and intentAppFilterStrKey "{\"a\":1}".
     */
    private static void openFilter(Context context, int space_id, int table_id, String andJsonString) {
        Intent intent = new Intent();
        intent.putExtra("intentAppFilterFromWeb", true);
        intent.putExtra("intentSpaceIdKey", space_id);
        intent.putExtra("intentAppIdKey", table_id);
        // Cached filter fields open the filter page in filter mode, otherwise the JSON string is passed in webkit mode
        FilterParam filterParam = (FilterParam) BridgeDataBox.get("KEY_FILTER_DATA");
        LogUtil.d(TAG, "openFilter: filterParam = " + filterParam);
        if (filterParam != null) {
            intent.setAction("ACTION_FILTER_MODE");
            intent.putExtra("intentAppFilterKey", filterParam.fieldValues);
            intent.putExtra("intentAppFilterPresetKey", filterParam.mPresetFields);
            intent.putExtra("intentAppFilterIsSetKey", filterParam.mIsSetFields);
        } else {
            intent.setAction("ACTION_WEBKIT_MODE");
            intent.putExtra("intentAppFilterStrKey", andJsonString);
        }
        // Logged in both modes, even though only webkit mode puts the string into the intent.
        LogUtil.d(TAG, "openFilter: jsonString = " + andJsonString);

        intent.setClass(context, ItemListFilterActivity.class);
        ((Activity) context).startActivityForResult(intent, 0);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }


    /**
     * Hands the init callback and params to JSMessageHandler, which completes the handshake with
     * the page.
     */
    private void init(WebView webView, final String callback, JSONObject param) {
        JSMessageHandler.getInstance().tellInitDone((ExWebView)webView, callback, param);
    }

    /**
     * {"action" : "openWebPage" , "params" : { "url" : "http://www.site.example" } , "callback" : ""}
     */
    public static void openWebPage(WebView webView, JSONObject paramsJSONObject) throws JSONException {
        // url and title default to the empty string when the page omits them, and both go straight
        // to BridgeUtils.openWebLink.
        String url = "";
        if (paramsJSONObject.has("url")) {
            url = paramsJSONObject.getString("url");
        }
        String title = "";
        if (paramsJSONObject.has("title")) {
            title = paramsJSONObject.getString("title");
        }

        LogUtil.d(TAG, "openWebPage: url = " + url);
        LogUtil.d(TAG, "openWebPage: title = " + title);
        BridgeUtils.openWebLink(webView.getContext(), url, title);
    }

    /**
     * {"action" : "closeWebPage" , "params" : "" , "callback" : ""}
     */
    public static void closeWebPage(WebView webView) {
        // Finishes the Activity that hosts the WebView, so the WebView's context must be an
        // Activity or the cast throws.
        LogUtil.d(TAG, "closeWebPage: ");
        ((Activity) webView.getContext()).finish();
    }

    /**
     * {"action" : "setNavigationBarVisibility" , "params" : { "is_visible" : "true"} , "callback" : ""}
     */
    public static void setNavigationBarVisibility(WebView webView, JSONObject is_visible) {
        // The params object, for example {"is_visible":"true"}, is forwarded unchanged; the
        // listener reads the flag.
        LogUtil.d(TAG, "setNavigationBarVisibility: ");
        JSMessageHandler.getInstance().tell((ExWebView)webView, BridgeAction.SET_NAVIGATION_BAR_VISIBILITY, is_visible);
    }

    /**
     * {"action" : "setBottomToolBarVisibility" , "params" : { "is_visible" : "true"} , "callback" : ""}
     */
    public static void setBottomToolBarVisibility(WebView webView, JSONObject is_visible) {
        LogUtil.d(TAG, "setBottomToolBarVisibility: ");

    }

    /**
     * {"action" : "openUserProfile" , "params" : { "user_id" : "0"} , "callback" : ""}
     */
    public static void openUserProfile(WebView webView, JSONObject paramsJSONObject) throws JSONException {
        // user_id defaults to 0 when absent and is passed to UserDetailActivity inside a
        // UserWrapper.
        int user_id = 0;
        if (paramsJSONObject.has("user_id")) {
            user_id = paramsJSONObject.getInt("user_id");
        }
        Intent intent = new Intent(webView.getContext(), UserDetailActivity.class);
        intent.putExtra("userWrapper", new UserDetailActivity.UserWrapper(11013, user_id,null,null));
        webView.getContext().startActivity(intent);
    }

    /**
     * {"action" : "getTableData" , "params" : { "table_id" : "0"} , "callback" : ""}
     */
    public static void getTableData(WebView webView, JSONObject paramJson) throws JSONException {
        // getInt throws JSONException when table_id is missing or not numeric, and handle catches
        // and logs it.
        paramJson.getInt("table_id");
        LogUtil.d(TAG, "getTableData: ");
    }


    /**
     * {"action" : "broadcast" ,
     * "params" : {
     * "action" : "setTitle" ,
     * "params" : { "title" : "标题"
     * }, "callback" : ""}
     *
     * }
     */
    public static void broadcast(WebView webView, JSONObject paramJson) {
        LogUtil.d(TAG, "broadcast: ");
        // The wrapped object exists only for the log line below; listeners receive paramJson
        // itself, the inner action, params and callback object.
        JSONObject broadCastJson = new JSONObject();
        try {
            broadCastJson.put("action", "broadcast");
            broadCastJson.put("params", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "broadcast json : " + broadCastJson);

        // Hands the inner message to JSMessageHandler, which passes it on to its broadcast
        // receivers.
        JSMessageHandler.getInstance().sendBroadCast(paramJson);
    }

    /**
     * Starts the user picker for a result with request code 100, so the context must be an
     * Activity. The space id comes from the init data cached under "KEY_INIT_DATA" and is left out
     * of the intent when nothing is cached.
     */
    public static void choiceUser(Context context) {
        BridgeData bridgeData = (BridgeData) BridgeDataBox.get("KEY_INIT_DATA");
        Intent intent = new Intent(context, ItemUserActivity.class);
        intent.putExtra("choiceUser", true);
        if (bridgeData != null) {
            intent.putExtra("user_spaceid", bridgeData.spaceId);
        }
        ((Activity) context).startActivityForResult(intent, 100);
    }

    public static void openCreateTablePage(WebView webView, int space_id) {
    }

    public static void openQRCodePage(WebView webView, int space_id) {
    }

    public static void installAppSelectSpace(WebView webView) {
    }

    public static void installAppSelectApp(WebView webView) {
    }
    /**
     * Forwards the given action and params unchanged to the listener of this ExWebView.
     */
    public static void installAppToSpace(WebView webView, BridgeAction action, JSONObject jsonObject) {
        JSMessageHandler.getInstance().tell((ExWebView)webView, action, jsonObject);
    }

}
