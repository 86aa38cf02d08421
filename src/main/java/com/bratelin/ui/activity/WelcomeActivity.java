/*
 * Start-up screen that submits event logs, prepares assets, turns a launching URI into intent
 * extras and then routes the user. An AsyncTask checks the stored login and session expiry in the
 * background and waits half a second. Back on the main thread, it opens the scanner, guide, main
 * or login screen, refreshing the token first when the session has expired. A throwable passed in
 * the intent by the crash handler is reported to Bugly.
 */
package com.bratelin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.base.UncaughtExceptionHandler;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.model.Session;
import com.bratelin.service.MarketDownloadService;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.view.HBToast;
import com.tencent.bugly.crashreport.CrashReport;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName() + " --- ";


    /**
     * Set by parseData before the AsyncTask starts and read in toNextActivity to open the scanner
     * instead of the usual screen.
     */
    private boolean isFromAppWidetScan = false;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first-submit log is sent only while the setting flag is false; the regular submit
        // runs on every launch.
        if (!getSettings().IS_FIRST_EVENT_LOG_REQUEST.getValue()) {
            Bratelin.eventLogHelper.firstSubmit();
        }
        Bratelin.eventLogHelper.submit();
        MarketDownloadService.prepareCopyAssetToSDCard(this);
        // Must run before the task below, which reads the flag and the extras this sets.
        parseData();


        new AsyncTask<Void, Void, Void>() {
            private boolean isLogin = false;
            private boolean isRefreshToken = false;


            @Override
            protected Void doInBackground(Void... params) {
                isLogin = AuthorizationManager.getInstance().isLogin();
                if (isLogin) {
                    // An expired session skips updateContact here; it runs after a successful
                    // refresh instead.
                    isRefreshToken = checkExpired();
                    if (!isRefreshToken)
                        updateContact();
                }
                // Keeps the welcome screen up for at least 500 ms beyond the checks.
                SystemClock.sleep(500);
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so activity starts and the refresh
                // request are issued from there.
                if (!isRefreshToken)
                    toNextActivity();
                else {
                    refreshToken();
                }
            }


            private void toNextActivity() {
                if (isLogin) {
                    HBUtils.requestNotice();
                    HBUtils.requestConfigData();
                    if (isFromAppWidetScan)
                        HBScanActivity.startForOpen(WelcomeActivity.this);
                    else {
                        // The launching intent is reused with only its target class changed,
                        // keeping its action, data and extras, including those added by parseData.
                        Intent intent = WelcomeActivity.this.getIntent();
                        // isFirstRun marks the guide as shown, so it is called only once on each
                        // route.
                        intent.setClass(App.getAppContext(), isFirstRun() ? GuideActivity.class : MainActivity.class);
                        intent.putExtra(GuideActivity.PARAM_KEY_IS_LOGIN, true);
                        intent.putExtras(WelcomeActivity.this.getIntent());
                        startActivity(intent);
                    }
                } else {
                    // Signed-out users get a new intent that carries the extras but not the action
                    // or data.
                    Intent intent = new Intent(WelcomeActivity.this, isFirstRun() ? GuideActivity.class : LoginActivity.class);
                    intent.putExtras(WelcomeActivity.this.getIntent());
                    startActivity(intent);
                }
                // Both routes fade out the welcome screen and finish it, so Back does not return
                // here.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }


            private void updateContact() {
                Bratelin.userHelper.updateContact();
                // The server time offset is stored only while INIT_DATA is false; later calls only
                // update contacts.
                if (!Config.INIT_DATA) {
                    Config.TIME_OFFSET = HBUtils.timeOffset();
                    Config.INIT_DATA = true;
                }
            }


            private void refreshToken() {
                Bratelin.sessionHelper.authenticateWithRefreshToken(new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        updateContact();
                        toNextActivity();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        // Falls back to a generic login-failed message when no exception is given.
                        // isLogin is cleared before routing, so the user goes to the guide or
                        // login screen.
                        if (e == null) {
                            HBToast.showToast(getResources().getString(R.string.login_failed));
                        } else {
                            HBToast.showToast(e.getMessage());
                        }
                        isLogin = false;
                        AuthorizationManager.getInstance().logout();
                        toNextActivity();
                    }
                });
            }


            /** 验证会话是否过期 */
            private boolean checkExpired() {
                Session session = AuthorizationManager.getInstance().getSessionFromDB();
                // Expiry is in seconds and is compared with the current time in seconds. For
                // example, expires 1000 and now 1000 gives 0, which already counts as expired.
                long expires = session.getExpires();
                long currentTime = System.currentTimeMillis() / 1000;
                return expires - currentTime <= 0;
            }
        }.execute();


        // A throwable stored by the crash handler in the launching intent is forwarded to Bugly as
        // a caught exception.
        if (getIntent().getSerializableExtra(UncaughtExceptionHandler.INTENT_THROWABLE) != null)
            CrashReport.postCatchedException((Throwable) getIntent().getSerializableExtra(UncaughtExceptionHandler.INTENT_THROWABLE));
    }


    /** The intro guide comes first on the first run (no guide nor sign-in before); GuideFragment then opens the main or login screen. */
    private static boolean isFirstRun() {
        SharedPreferenceUtil preference = SharedPreferenceUtil.getInstance();
        boolean first = !preference.getBoolean("isGuideShown") && !preference.getBoolean("isLoginedUser");
        // The flag is written on every call, so an install that has never shown the guide or
        // signed in returns true once and false afterwards.
        preference.putBoolean("isGuideShown", true);
        return first;
    }


    private void parseData() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Any other non-empty action clears the flag; an empty action leaves it unchanged.
                isFromAppWidetScan = "com.bratelin.action.appwidget.showFileList".equals(action);
            }
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                // A file URI becomes an open-file-library action with the file path as an extra,
                // which the signed-in route forwards with the reused intent.
                if ("file".equals(scheme)) {
                    intent.setAction("com.bratelin.open.filelib");
                    intent.putExtra("EXTRA_KEY_FILE_PATH", uri.getPath());
                }
                // query parameters (e.g. token) are left out of the log
                HBDebug.v("sam", "uri:" + uri.buildUpon().clearQuery().build().toString());
                String type = uri.getQueryParameter("type");
                String spaceId = uri.getQueryParameter("space_id");
                uri.getQueryParameter("item_id");
                uri.getQueryParameter("table_id");
                uri.getQueryParameter("table_message_id");
                String account = uri.getQueryParameter("account");
                String token = uri.getQueryParameter("token");
                String invite_code = uri.getQueryParameter("invite_code");
                String code = uri.getQueryParameter("code");
                String user_id = uri.getQueryParameter("user_id");
                HBDebug.v("sam", "url parse:" + type + " " + spaceId + " " + account + " " + invite_code);
                // Only parameters present in the URI become extras, so absent ones never put a
                // null over an extra already on the intent.
                if (type != null) {
                    intent.putExtra("type", type);
                }
                if (spaceId != null) {
                    intent.putExtra("space_id", spaceId);
                }
                if (account != null) {
                    intent.putExtra("account", account);
                }
                if (token != null) {
                    intent.putExtra("token", token);
                }
                if (invite_code != null) {
                    intent.putExtra("invite_code", invite_code);
                }
                if (code != null) {
                    intent.putExtra("code", code);
                }
                if (user_id != null) {
                    intent.putExtra("user_id", user_id);
                }

            }
        }
    }


}
