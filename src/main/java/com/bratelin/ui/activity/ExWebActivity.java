/*
 * Hosts an ExWebView that loads the URL passed in the launching Intent and acts as the native end
 * of a JavaScript bridge. The activity registers with JSMessageHandler when the web view is set up
 * and unregisters in onDestroy. In between, page requests arrive through onActionReceived and
 * answers go back as JSON through CallbackHandler. Sharing, date picking and user picking each
 * store the page's callback name in a field, open native UI, and later send the outcome back under
 * that name. When the page finishes initialising, a cached or freshly fetched ticket is added to
 * the init data kept in BridgeDataBox and returned to the page.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Toast;

import com.appeaser.sublimepicker.SublimeDatePickerDialog;
import com.appeaser.sublimepicker.SublimePickerFragment;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.DataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.jsbridge.BridgeAction;
import com.bratelin.jsbridge.cache.BridgeDataBox;
import com.bratelin.jsbridge.cache.TicketManager;
import com.bratelin.jsbridge.core.CallbackHandler;
import com.bratelin.jsbridge.core.CallbackResult;
import com.bratelin.jsbridge.core.ExWebView;
import com.bratelin.jsbridge.model.BridgeData;
import com.bratelin.jsbridge.model.DateCallBack;
import com.bratelin.jsbridge.model.PageConfig;
import com.bratelin.jsbridge.model.ShareCallbackResult;
import com.bratelin.jsbridge.observer.IJSMessageObserver;
import com.bratelin.jsbridge.observer.JSMessageHandler;
import com.bratelin.jsbridge.utils.JSBridgeCallBackUtils;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.Ticket;
import com.bratelin.model2.User;
import com.bratelin.share.SharedHelper;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.DialogShow;
import com.bratelin.view.wxshare.SharedDialog;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.domain.field.UserField;
import com.jalsalio.sdk.domain.field.value.UserValue;

import bratelin.api.network.DownloadManager;
import bratelin.api.network.HBDownloadHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExWebActivity extends BaseActivity implements IJSMessageObserver {
    /**
     * Computed once in onCreate from the screen size; SET_PAGE_CONFIG checks it to decide whether
     * the page's nav bar setting is applied right away.
     */
    private boolean isPortait = true;
    protected ExWebView mWebView;
    /**
     * Intent extra keys read in onCreate; a missing table id falls back to 0.
     */
    public static final String PARAM_KEY_URL = "PARAM_KEY_URL";
    public static final String PARAM_KEY_TABLE_ID = "PARAM_KEY_TABLE_ID";
    public static final String PARAM_KEY_TITLE = "PARAM_KEY_TITLE";

    protected int mTableId;
    /**
     * Parameters of the last OPEN_SHARE request, read later by openShareBoard, share and the share
     * result listener for type, via, url, title, content, image and callback.
     */
    private JSONObject mSharedData;
    /**
     * Listener for the reusable share dialog: dismisses it first, then shares the current
     * mSharedData through the app the user picked.
     */
    private SharedDialog.SharedAppClickListener mSharedAppClickListener = new SharedDialog.SharedAppClickListener() {
        @Override
        public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp) {
            mSharedDialog.dismiss();
            share(sharedApp);
        }
    };
    private SharedDialog mSharedDialog;
    protected String url;
    /**
     * Set only by SET_PAGE_CONFIG; while null, turning to landscape leaves the toolbar as it is.
     */
    private PageConfig pageConfig;
    /**
     * True between onResume and onPause; onActionReceived drops every action except BROADCAST
     * while it is false.
     */
    protected boolean isVisible;
    protected int mSpaceId;
    protected int mApplication;
    /**
     * Callback name from the last OpenUserPicker request, forwarded to the picker activity as
     * EXTRA_KEY_CALLBACK.
     */
    protected String mMemberCallback;
    /**
     * Picker type of the pending date request; the date callback reads it to choose the output
     * format.
     */
    protected SublimeDatePickerDialog.Type mCurrentDateType;
    /**
     * Callback name of the pending date request, used for both the result and the cancellation.
     */
    private String mDateCallback;
    /**
     * Reused for every user picker launch; showUserPicker clears it and refills it from mValues.
     */
    protected UserField userField = new UserField("-1");
    /**
     * Preselected user ids; replaced only when a request carries "values", so a request without
     * that key reuses the previous list.
     */
    protected ArrayList<Long> mValues = new ArrayList<>();
    /**
     * Starts true and changes only when a request carries "multi", so the last value persists
     * across requests.
     */
    protected boolean isSingleChoice = true;

    public boolean isVisible() {
        return isVisible;
    }

    public ExWebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HBDebug.v("devlog", "onCreate1");
        // Set layout of activity
        setContentView(R.layout.activity_exweb);
        // Portrait only when width is strictly less than height, e.g. 1080x1920 gives true; a
        // square screen counts as landscape.
        isPortait = HBUtils.getScreenWidth(this) < HBUtils.getScreenHeight(this);
        url = getIntent().getStringExtra(PARAM_KEY_URL);
        LogUtil.d(TAG, "OnBindData: url =" + url);
        mTableId = getIntent().getIntExtra(PARAM_KEY_TABLE_ID, 0);
        String title = getIntent().getStringExtra(PARAM_KEY_TITLE);
        // The title comes from the PARAM_KEY_TITLE extra.
        initToolBarWithTitle(title);
        // Must follow setContentView, because initAppWebView looks up the web view in the inflated
        // layout.
        initAppWebView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait always shows the toolbar; landscape follows the page's nav_bar setting if one
        // was received; other orientation values change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                showOrHideNavBar(true);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (pageConfig != null) {
                    showOrHideNavBar(pageConfig.isNav_bar());
                }
                break;
        }
    }

    /**
     * 初始化附加功能 webView
     */
    public void initAppWebView() {
        // Needs the layout from onCreate to be in place, otherwise the lookup finds no view.
        mWebView = (ExWebView) findViewById(R.id.mWebView);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Loads the URL from the Intent extra; the cache mode set above applies to this load.
        mWebView.loadUrl(url);
        // Registers this activity as the observer for this web view; onDestroy removes the same
        // pair.
        JSMessageHandler.getInstance().add(this, mWebView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: ");
        // Every result, including the user picker's request code 100, is forwarded to the bridge
        // helper bound to this web view.
        JSBridgeCallBackUtils.getInstance().hook(mWebView).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 消息响应
     */
    @Override
    public void onActionReceived(ExWebView webView, BridgeAction action, JSONObject param) {
        LogUtil.d(TAG, this + ": onActionReceived: action = " + action + ", param = " + param);
        // Broadcasts pass even while paused so the page stays in sync; all other actions are
        // ignored unless the activity is in front.
        if (action != BridgeAction.BROADCAST && !isVisible) {
            return;
        }
        try {
            switch (action) {
                case BROADCAST:
                    LogUtil.d(TAG, "do BROADCAST: ");
                    // Wraps the params as {"action":"broadcast","params":...} and emits them to
                    // the page, the same envelope onBroadCastReceived builds.
                    JSONObject broadCastJson = new JSONObject();
                    broadCastJson.put("action", "broadcast");
                    broadCastJson.put("params", param);
                    CallbackHandler.getInstance().hook(mWebView).bridgeEmit(broadCastJson.toString());
                    break;
                case CLOSE_WEB_PAGE:
                    LogUtil.d(TAG, "onActionReceived: taskStartTime = " + AppConstants.taskStartTime);
                    // Reports RESULT_OK to the caller before the page closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case SET_PAGE_CONFIG:
                    pageConfig = JsonParser.fromJson(param.toString(), PageConfig.class);
                    // Applied at once only if the screen was landscape at creation; otherwise
                    // onConfigurationChanged applies it when the device turns.
                    if (pageConfig != null && !isPortait)
                        showOrHideNavBar(pageConfig.isNav_bar());
                    break;
                case SET_TITLE:
                    String title;
                    // Without a "title" key the current title is kept.
                    if (param.has("title")) {
                        try {
                            title = param.getString("title");
                            setTitle(title);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case OPEN_SHARE:
                    // Stored before openShareBoard, which reads the field rather than taking a
                    // parameter.
                    mSharedData = param;
                    openShareBoard();
                    break;
                case OpenDatePicker://打开日期选择器
                    LogUtil.d(TAG, "OpenDatePicker: ");
                    String value = null;
                    String type = null;
                    // Each key is optional: a missing type passes null to nameOf, and a missing
                    // callback keeps the previous mDateCallback.
                    if (param.has("type")) {
                        type = param.getString("type");
                    }
                    if (param.has("value")) {
                        value = param.getString("value");
                    }
                    if (param.has("callback")) {
                        mDateCallback = param.getString("callback");
                    }
                    LogUtil.d(TAG, "onActionReceived: value = " + value);
                    mCurrentDateType = SublimeDatePickerDialog.Type.nameOf(type);
                    LogUtil.d(TAG, "onActionReceived: mCurrentDateType = " + mCurrentDateType);
                    // The chosen value comes back through onDatePickerCallBack.
                    SublimeDatePickerDialog.show(this, value, onDatePickerCallBack, mCurrentDateType);
                    break;
                case OpenUserPicker:
                    if (param.has("callback")) {
                        mMemberCallback = param.getString("callback");
                    }
                    // Example: {"values":[3,7],"multi":true} leaves mValues as [3,7] and
                    // isSingleChoice false.
                    if (param.has("values")) {
                        JSONArray values = param.getJSONArray("values");
                        mValues.clear();
                        for (int i = 0; i < values.length(); i++) {
                            mValues.add(values.getLong(i));
                        }
                    }
                    if (param.has("multi")) {
                        isSingleChoice = !param.getBoolean("multi");
                    }
                    showUserPicker();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showUserPicker() {
        UserValue userValue;
        // Cleared first so ids from an earlier launch are not carried into this one.
        userField.clearValues();
        for (int i = 0; i < mValues.size(); i++) { //通知塞值
            userValue = new UserValue();
            userValue.setUserId(mValues.get(i));
            userField.addValue(userValue);
        }
        // The space id is added only when init data has been stored; otherwise the extra is left
        // out.
        BridgeData bridgeData =  (BridgeData) BridgeDataBox.get("KEY_INIT_DATA");
        Intent intent = new Intent(this, ItemUserActivity.class);
        intent.putExtra("user_field", userField);
        intent.putExtra("PARAM_KEY_IS_SINGLE", isSingleChoice);
        intent.putExtra("EXTRA_KEY_CALLBACK", mMemberCallback);
        intent.setAction("com.bratelin.js.task.user-picker.action");
        if (bridgeData != null) {
            intent.putExtra("user_spaceid", bridgeData.spaceId);
        }
        intent.putExtra("editable", true);
        // Request code 100; the result comes back through onActivityResult to the bridge helper.
        startActivityForResult(intent, 100);
    }

    private void openShareBoard() {
        if (mSharedData != null) {
            try {
                // Three paths: type "image" downloads the picture first, a non-empty "via" shares
                // straight to that app, and anything else shows the share dialog.
                if (mSharedData.has("type") && !TextUtils.isEmpty(mSharedData.getString("type")) && "image".equals(mSharedData.getString("type"))) {
                    // 如果分享的是图片并且包含url，则先去下载图片，下载成功后打开分享面板
                    String imageUrl = mSharedData.getString("url");
                    LogUtil.d(TAG, "openShareBoard: saveImageUrl = " + imageUrl);
                    // This progress dialog is closed by downloadHandler on both success and
                    // failure.
                    DialogShow.showRoundProcessDialog(ExWebActivity.this, "正在准备分享...");
                    // The millisecond timestamp keeps file names apart between downloads.
                    String fileName = "bratelin_" + System.currentTimeMillis() + ".jpg";
                    final String filePath = Config.SDCARD_PICTURE_PATH + fileName;
                    // Makes sure the picture directory exists before the download writes into it.
                    FileUtils.createPath(Config.SDCARD_PICTURE_PATH);
                    // Both outcomes are posted to downloadHandler with arg1 100 (success, url and
                    // path in obj) or 300 (failure), so the dialogs are shown from the handler's
                    // looper thread.
                    DownloadManager.sharedLoadTaskManager().addTask(imageUrl, filePath, new HBDownloadHttpClient.OnDownloadListener() {
                        @Override
                        public void downloadSucceed(String url, String path) {
                            Message message = downloadHandler.obtainMessage();
                            message.obj = new String[]{url, path};
                            message.arg1 = 100;
                            downloadHandler.sendMessage(message);
                        }

                        @Override
                        public void onProgress(int downloadSize, int totalSize) {
                        }

                        @Override
                        public void downloadFileError(Exception e, String url) {
                            Message message = downloadHandler.obtainMessage();
                            message.arg1 = 300;
                            downloadHandler.sendMessage(message);
                        }
                    });
                } else {
                    if (mSharedData.has("via") && !TextUtils.isEmpty(mSharedData.getString("via"))) {
                        // 按 via 指定的应用直接分享
                        String via = mSharedData.getString("via");
                        SharedDialog shareApp = new SharedDialog(this);
                        share(shareApp.getShareAppByVia(via));
                    } else {
                        // Created on first use and kept, so later shares reuse the same dialog and
                        // listener.
                        if (mSharedDialog == null) {
                            mSharedDialog = new SharedDialog(ExWebActivity.this);
                            mSharedDialog.setOnItemClickListener(mSharedAppClickListener);
                        }
                        mSharedDialog.show();
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Each callback reads the callback name from mSharedData; if the key is missing the name stays
     * null and the result is emitted without one.
     */
    private SharedHelper.ShareActionListener mWebViewShareActionListener = new SharedHelper.ShareActionListener() {
        @Override
        public void onSuccess(SharedDialog.SharedApp sharedApp) {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            // The result carries the enum name of the app type that was used.
            callback.result = new ShareCallbackResult(sharedApp.getType().name());
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mWebView).bridgeEmit(JsonParser.toJson(callback));

        }

        @Override
        public void onError(String errorInfo) {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            // The error is built as a JSON-like string around the raw error text.
            callback.error = "{message:" + "\"" + errorInfo + "\"" + "}";
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mWebView).bridgeEmit(JsonParser.toJson(callback));

        }

        @Override
        public void onCancel() {
            String callbackStr = null;
            try {
                callbackStr = mSharedData.getString("callback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallbackResult callback = new CallbackResult();
            // Cancellation is reported through the error field, not the result.
            callback.error = "{cancelled:true}";
            callback.callback = callbackStr;
            CallbackHandler.getInstance().hook(mWebView).bridgeEmit(JsonParser.toJson(callback));
        }
    };

    private void share(SharedDialog.SharedApp sharedApp) {
        // The user name is only used for the log line below.
        User mUser = ContactsManager2.getInstance().getUser();
        String userName = "";
        if (mUser != null) userName = mUser.getName();
        String url, title, content;
        String image = null;
        try {
            // url, title and content are required, and a missing one shows a parse error toast and
            // aborts; image is optional.
            url = mSharedData.getString("url");
            title = mSharedData.getString("title");
            content = mSharedData.getString("content");
            if (mSharedData.has("image")) {
                image = mSharedData.getString("image");
            }
            if (title == null) title = "";
        } catch (JSONException e) {
            ToastUtil.showToast(ExWebActivity.this, getString(R.string.error_gson_parse), Toast.LENGTH_LONG);
            return;
        }
        LogUtil.d(TAG, "username = " + userName + ", title = " + title);
        SharedHelper sharedHelper = new SharedHelper(this, mWebViewShareActionListener);
        sharedHelper.shareItem(title, content, url, image, sharedApp);
    }

    /**
     * Created on the thread that builds the activity, so the download listener's messages are
     * handled there.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips all work once the activity is finishing, so no dialog opens on a closing
            // screen.
            if (isFinishing()) {
                return;
            }
            // Closes the progress dialog opened in openShareBoard, whatever the outcome.
            DialogShow.closeDialog();
            switch (msg.arg1) {
                case 100:
                    String[] urlAndPath = (String[]) msg.obj;
                    final String imageUrl = urlAndPath[0];
                    final String path = urlAndPath[1];
                    // Uses the partial sharing type for image shares, unlike the full dialog in
                    // openShareBoard.
                    final SharedDialog sharedDialog = new SharedDialog(ExWebActivity.this, SharedDialog.SHARING_TYPE_PART);
                    sharedDialog.setOnItemClickListener(new SharedDialog.SharedAppClickListener() {
                        @Override
                        public void onSharedAppClick(AdapterView<?> parent, View view, int position, SharedDialog.SharedApp sharedApp) {
                            sharedDialog.dismiss();
                            share(sharedApp);
                        }

                        // Separate from the activity's share: it sends the local file path and the
                        // source URL as an IMAGE share rather than the url, title and content from
                        // mSharedData.
                        private void share(SharedDialog.SharedApp sharedApp) {
                            SharedHelper sharedHelper = new SharedHelper(ExWebActivity.this, mWebViewShareActionListener);
                            sharedHelper.setShareType(SharedHelper.ShareType.IMAGE);
                            sharedHelper.shareItem(path, imageUrl, sharedApp);
                        }
                    });
                    sharedDialog.show();
                    break;
                case 300:
                    ExWebActivity.this.show(R.string.download_image_failed);
                    break;
            }
        }
    };

    /**
     * Toolbar visibility and the full screen flag are always set together from the same boolean.
     */
    private void showOrHideNavBar(boolean showOrHide) {
        LogUtil.d(TAG, "showOrHideNavBar: showOrHide=" + showOrHide);
        if (showOrHide) {
            getActionBarToolbar().setVisibility(View.VISIBLE);
            HBUtils.setActivityFullScreen(this, true);
        } else {
            getActionBarToolbar().setVisibility(View.GONE);
            HBUtils.setActivityFullScreen(this, false);
        }
    }


    @Override
    public void onWebViewInitDone(ExWebView exWebView, final String callbackString, JSONObject param) {
        LogUtil.d(TAG, "onWebViewInitDone: callback = " + callbackString);
        // If no init data was stored, nothing is sent back to the page.
        final CallbackResult callback = new CallbackResult();
        BridgeData bridgeData = (BridgeData) BridgeDataBox.get("KEY_INIT_DATA");
        if (bridgeData != null) {
            final int app_id = bridgeData.appId;
            final Ticket ticket = TicketManager.get(app_id);
            callback.callback = callbackString;
            // A cached ticket that is not out of date is used at once, without a server call.
            if (ticket != null && !TicketManager.isTicketOutOfDate(ticket)) {
                LogUtil.d(TAG, "Get ticket from the cache >> ticket = " + ticket.getTicket());
                callback.error = "";
                callbackData(bridgeData, callback, ticket);
            } else { //get from the server
                // Otherwise the ticket is fetched for the app id, cached with TicketManager, and
                // then sent on.
                Bratelin.ticketHelper.getTicket(app_id, new DataLoaderCallback<Ticket>() {
                    @Override
                    public void onLoadDataFinished(Ticket ticket) {
                        LogUtil.d(TAG, "get ticket from server >> ticket = " + ticket.getTicket());
                        ticket.app_id = app_id;
                        // Records the fetch moment in milliseconds as the expires value before
                        // caching.
                        ticket.expires = String.valueOf(System.currentTimeMillis());
                        TicketManager.put(app_id, ticket);
                        callbackData(bridgeData, callback, ticket);
                    }

                    @Override
                    public void onLoadCacheFinished(Ticket object) {

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException exception) {
                        ExWebActivity.this.show(exception.getMessage());
                        // On failure the page gets error "404" with the same callback name, and
                        // the user sees the exception message.
                        callback.error = "404";
                        CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(JsonParser.toJson(callback));
                    }
                });
            }
        }
    }

    /**
     * Builds the same broadcast envelope as the BROADCAST action and emits it to this web view.
     */
    @Override
    public void onBroadCastReceived(JSONObject param) {
        LogUtil.d(TAG, "onBroadCastReceived: " + getTitle() + "---> 收到广播");
        JSONObject broadCastJson;
        try {
            broadCastJson = new JSONObject();
            broadCastJson.put("action", "broadcast");
            broadCastJson.put("params", param);
            CallbackHandler.getInstance().hook(mWebView).bridgeEmit(broadCastJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackData(BridgeData bridgeData, CallbackResult callback, Ticket ticket) {
        // Writes the ticket into the stored initCallBack object, then saves a new BridgeData built
        // from the same fields so later reads see the ticket.
        bridgeData.initCallBack.ticket = ticket.getTicket();
        callback.result = bridgeData.initCallBack;
        callback.error = "";
        BridgeDataBox.put("KEY_INIT_DATA", new BridgeData(bridgeData.initCallBack, bridgeData.spaceId, bridgeData.appId, bridgeData.userId));
        LogUtil.d(TAG, "callbackData: callback = " + callback);
        // Sent through bridgeCallBack, so the page's init callback gets initCallBack as its result
        // with an empty error.
        CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(JsonParser.toJson(callback));
    }

    private SublimePickerFragment.Callback onDatePickerCallBack = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
            // Cancellation is reported under the stored date callback name.
            CallbackHandler.getInstance().bridgeCancel(mDateCallback);
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
            String date = null;
            // With no known type nothing is sent back, so the page's callback is never called.
            if (mCurrentDateType != null) {
                switch (mCurrentDateType) {
                    case DATE:
                        date = HBUtils.convertTimeStamp(selectedDate.getFirstDate().getTimeInMillis(), "yyyy-MM-dd");
                        break;
                    case TIME:
                        // TIME output pads minutes to two digits and zero hours to "00", but
                        // leaves other hours unpadded: 0:00 gives "00:00", 0:05 gives "00:05",
                        // 9:00 gives "9:00", 14:07 gives "14:07".
                        if (minute == 0 && hourOfDay == 0) {
                            date = hourOfDay + "0:" + minute + "0";
                        } else if (minute == 0) {
                            date = hourOfDay + ":" + minute + "0";
                        } else if (hourOfDay == 0) {
                            date = hourOfDay + "0:" + (minute < 10 ? "0" : "") + minute;
                        } else {
                            date = hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                        }
                        break;
                    case DATE_TIME:
                        date = HBUtils.convertTimeStamp(selectedDate.getFirstDate().getTimeInMillis(), "yyyy-MM-dd HH:mm");
                        break;
                }
                DateCallBack dateValueMap = new DateCallBack();
                // The value is keyed by the type's name field, so the page reads it under the key
                // matching the requested type.
                dateValueMap.put(mCurrentDateType.name, date);
                CallbackResult callbackWrapper = new CallbackResult();
                callbackWrapper.result = dateValueMap;
                callbackWrapper.callback = mDateCallback;
                callbackWrapper.error = "";
                String callbackJSON = JsonParser.toJson(callbackWrapper);
                LogUtil.d(TAG, "日期回传数据: callbackJSON=" + callbackJSON);
                CallbackHandler.getInstance().hook(mWebView).bridgeCallBack(callbackJSON);
            }
        }
    };

    private void setCookie(String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Removes session cookies, then sets "token=" plus the current access token for the
            // given URL; sync flushes the change to storage.
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, "token=" + AuthorizationManager.getInstance().getAccessToken());
            LogUtil.d(TAG, "setCookie: token set for url = " + url);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // The handler is told before super.onPause, and isVisible drops afterwards, so actions are
        // refused from then on.
        JSMessageHandler.getInstance().onPause(this);
        super.onPause();
        isVisible = false;
        LogUtil.d(TAG, this + " ---- onPause: ");
    }

    @Override
    protected void onResume() {
        // isVisible is set before the handler is told, so actions delivered on resume are not
        // dropped.
        isVisible = true;
        JSMessageHandler.getInstance().onResume(this);
        super.onResume();
        LogUtil.d(TAG, this + " ---- onResume: ");
        // Simple names are compared, so the task URL list is cleared only when the running
        // activity's class is named ExWebTaskActivity.
        if (this.getClass().getSimpleName().equals(ExWebTaskActivity.class.getSimpleName())) {
            AppConstants.taskUrlList.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same activity and web view pair added in initAppWebView, so no more
        // bridge messages reach a destroyed activity.
        JSMessageHandler.getInstance().remove(this, mWebView);
        super.onDestroy();
    }
}
