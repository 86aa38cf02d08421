/*
 * Settings screen that loads the signed-in user, shows their name, avatar, app version and two
 * notification toggles, and works out the cache size on a background thread. Every tap goes
 * through one onClick switch on the view id. The toggles flip their field before the server call
 * and flip it back if the call fails. The cache size goes from a background Runnable to the UI
 * through handler with what 1. Update checks share mUpdateDialog, which the Umeng listener or the
 * update/error callbacks dismiss.
 */
package com.bratelin.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.BaseActivity;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.config.Config;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.MobileBind;
import com.bratelin.model2.User;
import com.bratelin.tools.CheckUpGradeUtil;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.GetFileSize;
import com.bratelin.tools.HBActivityManager;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.SharedPreferenceUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * Implements OnVersionUpdateListener, so update and error receive version-check results and both
 * close mUpdateDialog when it exists.
 */
@Deprecated
public class SettingsActivity extends BaseActivity implements
        View.OnClickListener, CheckUpGradeUtil.OnVersionUpdateListener {
    private View mSettingPerson;
    private View mSettingExit;
    private View mSettingSwitchEmail;
    private View mSettingSwitchPush;
    private ImageView mEmailSwitch;
    private ImageView mPushSwitch;
    private View mSettingSuggest;
    private View mSettingClearCache;
    private View mSettingCheckUdpate;
    private View mSettingAbout;
    private View mSettingChangePwd;
    private View mSettingGuide;
    private TextView mUserName;
    private TextView cacheView;
    private TextView mVersionName;
    private SimpleDraweeView mPhotoImageView;
    private TextView mEmailSettingHint;
    /**
     * Count of cache entries, added to with += by the background task and not reset there.
     */
    private int files;
    /**
     * Reset to 0 at the start of each background run, then set to the total size of the cache
     * directory.
     */
    private long allFilesSize = 0;
    /**
     * True only when the user has a non-blank email; when false, taps on the email toggle do
     * nothing.
     */
    private boolean isEmailAccount = false;

    /**
     * Mirrors the server flag; flipped before the request and flipped back in the error callback,
     * so it matches the icon once the call ends.
     */
    private boolean isSendNotificationMail;
    private boolean pushSwitch;

    /**
     * Null when ContactsManager2 has no entry for the current user id; initWidget then skips all
     * user-dependent views.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mUser = ContactsManager2.getInstance().getUser(AuthorizationManager.getInstance().getUserId());
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs before iniListener because the listeners attach to the views that initWidget looks
        // up.
        initWidget();
        iniListener();
    }

    private void initWidget() {
        mSettingPerson = findViewById(R.id.setting_personal);
        mSettingExit = findViewById(R.id.setting_exit);
        mSettingSwitchEmail = findViewById(R.id.setting_email_switch);
        mSettingSwitchPush = findViewById(R.id.setting_push_switch);

        mEmailSwitch = (ImageView) findViewById(R.id.email_select_switch);
        mPushSwitch = (ImageView) findViewById(R.id.push_select_switch);

        mSettingSuggest = findViewById(R.id.setting_suggest);
        mSettingClearCache = findViewById(R.id.setting_clear_cache);
        mSettingCheckUdpate = findViewById(R.id.setting_check_update);
        mSettingAbout = findViewById(R.id.setting_about);
        mSettingChangePwd = bindView(R.id.person_setting_changePWD);
        mSettingGuide = findViewById(R.id.setting_guide);
        mUserName = (TextView) findViewById(R.id.personal_user_name);
        cacheView = (TextView) findViewById(R.id.setting_cache_size);
        mVersionName = (TextView) findViewById(R.id.setting_version_update);
        mPhotoImageView = (SimpleDraweeView) findViewById(R.id.personal_avator);
        mEmailSettingHint = (TextView) findViewById(R.id.email_setting_hint);
        // Returns at once; cacheView is filled in later, when handler gets the result.
        calculateCache();
        new SharedPreferenceUtil();
        try {
            // Builds head + versionName + tail, e.g. "V" + "3.2" + "" style; if the package lookup
            // fails, the text keeps its layout value.
            mVersionName.setText(getString(R.string.version_hint_head)
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                    + getString(R.string.version_hint_tail));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (mUser != null) {
            // An email of only spaces trims to empty, so "   " counts as no email and shows the
            // hint.
            if (mUser.getEmail() == null || mUser.getEmail().trim().isEmpty()) {
                mEmailSettingHint.setVisibility(View.VISIBLE);
                isEmailAccount = false;
            } else {
                isEmailAccount = true;
            }

            isSendNotificationMail = mUser.isSendMailNotification();
            // Image level 1 picks the "on" drawable and 0 the "off" one; the click handlers set
            // the same levels.
            mEmailSwitch.setImageLevel(isSendNotificationMail ? 1 : 0);

            pushSwitch = mUser.isSendMobileNotification();
            mPushSwitch.setImageLevel(pushSwitch ? 1 : 0);

            setUsernameAndAvater();
        }
    }

    private void setUsernameAndAvater() {
        mUserName.setText(mUser.getName());
        // Called only when mUser is non-null; the avatar object is used without a null check.
        mPhotoImageView.setImageURI(Uri.parse(mUser.getAvatar().getMediumLink()));
    }

    private void iniListener() {
        mSettingPerson.setOnClickListener(this);
        mSettingExit.setOnClickListener(this);
        mSettingSwitchEmail.setOnClickListener(this);
        mSettingSwitchPush.setOnClickListener(this);
        mSettingClearCache.setOnClickListener(this);
        mSettingCheckUdpate.setOnClickListener(this);
        mSettingAbout.setOnClickListener(this);
        mEmailSwitch.setOnClickListener(this);
        mPushSwitch.setOnClickListener(this);
        mSettingSuggest.setOnClickListener(this);
        mSettingChangePwd.setOnClickListener(this);
        mSettingGuide.setOnClickListener(this);
    }

    private void calculateCache() {
        // Works off the main thread, so it touches no views and passes its result to handler
        // instead.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                allFilesSize = 0;
                GetFileSize fileSize = new GetFileSize();
                try {
                    File file = new File(Config.SDCARD_PATH);
                    if (file.isDirectory()) {
                        long filesize = fileSize.getFileSize(file);
                        allFilesSize += filesize;
                        fileSize.FormetFileSize(filesize);
                        files += fileSize.getlist(file);
                        // Sends a message only if something was found; an empty or missing
                        // directory leaves cacheView at its layout text.
                        if (files > 0 || allFilesSize > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            // The formatted size string goes in msg.obj, and handleMessage shows
                            // it with toString.
                            msg.obj = fileSize.FormetFileSize(allFilesSize);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Shows the formatted cache size computed on the background thread
    private Handler handler = new Handler() {
        // Only what 1 updates the cache label; other message codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cacheView.setText(msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.setting_personal:
                Intent person = new Intent();
                person.setClass(this, PersonalSettingActivity.class);
                startActivity(person);
                break;

            case R.id.email_select_switch:
                // Accounts with no email leave the switch unchanged and make no request.
                if (!isEmailAccount) {
                    break;
                }

                // The icon changes only in the success callback. If the request fails, the flag is
                // flipped back, so the field never drifts from what the server holds.
                isSendNotificationMail = !isSendNotificationMail;
                showDiaLog();
                Bratelin.userHelper.updateIsSendNotificationMail(isSendNotificationMail, new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        mEmailSwitch.setImageLevel(isSendNotificationMail ? 1 : 0);
                        closeDiaLog();
                        showSuccessToast();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException exception) {
                        isSendNotificationMail = !isSendNotificationMail;
                        closeDiaLog();
                        showFaildToast();
                    }
                });

                break;

            case R.id.push_select_switch:
                // The event name uses the value before the flip, so turning push off logs the "on"
                // event.
                onMobEvent(pushSwitch ? "v4_more_notification_on" : "v4_more_notification_off");
                pushSwitch = !pushSwitch;
                showDiaLog();
                Bratelin.userHelper.updateIsSendMobileMail(pushSwitch, new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        mPushSwitch.setImageLevel(pushSwitch ? 1 : 0);
                        closeDiaLog();
                        showSuccessToast();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException exception) {
                        pushSwitch = !pushSwitch;
                        closeDiaLog();
                        showFaildToast();
                    }
                });
                break;

            case R.id.person_setting_changePWD:
                jumpToActivity(ChangePasswordActivity.class);

                break;
            case R.id.setting_clear_cache:
                String cacheSize = cacheView.getText().toString();
                // Compares against the same text this method writes after clearing, so a second
                // tap shows "no cache" instead of clearing again.
                if ("0KB".equals(cacheSize)) {
                    HBToast.showToast(true, getResources().getString(R.string.no_cache));
                    break;
                }

                File file = new File(Config.SDCARD_PATH);
                // Deletes the directory contents on the main thread, then sets the label to "0KB"
                // without counting again.
                FileUtils.clearDirectory(file);

                cacheView.setText("0KB");
                HBToast.showToast(HBToast.Typeface.SUCCESS, getResources().getString(R.string.clear_cache_success));

                break;

            case R.id.setting_check_update:
                // A new dialog is made on each tap and assigned to the field that updateListener
                // dismisses when Umeng answers.
                mUpdateDialog = new ProgressDialog(this);
                mUpdateDialog.setMessage(getString(R.string.checking_version));
                mUpdateDialog.setIndeterminate(true);
                mUpdateDialog.setCancelable(true);
                mUpdateDialog.show();
                UmengUpdateAgent.update(this);
                // With auto popup off, updateListener decides what to show for each status.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(updateListener);

                break;

            case R.id.setting_suggest:
                jumpToActivity(SuggestActivity.class);

                break;

            case R.id.setting_about:
                Intent about = new Intent();
                about.setClass(this, AboutActivity.class);
                startActivity(about);
                break;
            case R.id.setting_guide:
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("isReshow", true);
                startActivity(intent);
                break;

            case R.id.setting_exit:
                onMobEvent("v4_more_logout_click");
                // Clearing isEntry in the "BrateLin" preferences comes before the session itself
                // is cleared.
                SharedPreferences settings = getSharedPreferences("BrateLin", MODE_PRIVATE);
                SharedPreferences.Editor localEditor = settings.edit();
                localEditor.putBoolean("isEntry", false);
                localEditor.commit();

                // The push client unbind is sent before AuthorizationManager.logout runs.
                exitGetuiService();
                AuthorizationManager.getInstance().logout();
                jumpToActivity(LoginActivity.class);
                // Starts LoginActivity first, then closes the tracked activities and clears
                // notifications, so the login screen is left on top.
                HBActivityManager.getInstance().closeAllActivity();
                NotificationHelper.clearAllNotification(this);
                finish();

                break;
            default:
                break;
        }

    }

    private void exitGetuiService() {
        // Reads the Getui client id; a null or empty id skips the unbind request.
        String clientId = PushManager.getInstance().getClientid(this);
        if (!TextUtils.isEmpty(clientId)) {

            MobileBind mobileBind = new MobileBind();
            mobileBind.setClientId(clientId);

            Bratelin.mobileHelper.unbindClientId(mobileBind);
        }
    }

    /**
     * Overridden with an empty body, so results from started activities are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void showSuccessToast() {
        Toast.makeText(this, getString(R.string.setting_successed), Toast.LENGTH_SHORT).show();
    }

    private void showFaildToast() {
        Toast.makeText(this, getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
    }

    private void showDiaLog() {
        DialogShow.showRoundProcessDialog(this, getString(R.string.updating));
    }

    private void closeDiaLog() {
        DialogShow.closeDialog();
    }

    private UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // Dismisses the dialog created in the check-update click before handling the status.
            mUpdateDialog.dismiss();
            // Status codes follow the inline labels; any other value only dismisses the dialog.
            switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(SettingsActivity.this, updateInfo);
                    break;
                case 1: // has no update
                    HBToast.showToast(R.string.already_new_version);
                    break;
                case 2: // none wifi
                    HBToast.showToast(R.string.not_wifi_no_update);
                    break;
                case 3: // time out
                    HBToast.showToast(R.string.network_request_timeout);
                    break;
            }
        }
    };
    private ProgressDialog mUpdateDialog;

    @Override
    public void update(String newVersionName) {
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        if (newVersionName == null) {
            HBUtils.getDialogBuilder(this).setMessage(R.string.is_newest).show();
            mVersionName.setText(getString(R.string.is_newest));
        } else {
            mVersionName.setText(getString(R.string.new_version) + newVersionName);
        }
    }

    @Override
    public void error(String error) {
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        ToastUtil.showToast(this, error, 2000);
    }
}
