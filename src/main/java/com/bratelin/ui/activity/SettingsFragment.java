/*
 * Builds the account settings screen. onCreateView inflates the layout and caches every row, then
 * onActivityCreated loads the current user, fills the widgets and sends the clicks of each row to
 * onClick. The cache size is measured on a background thread and passed back through the handler
 * to the label. The email and push toggles flip a local flag first, show a progress dialog and
 * send the new value to the server, then redraw the switch on success or flip the flag back on
 * error. Update-check results arrive through updateListener or through the update and error
 * callbacks.
 */
package com.bratelin.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.cache.helper.NotificationHelper;
import com.bratelin.config.Config;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.fragments.main.NotificationGroupFragment;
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
import com.bratelin.view.MaterialDialog;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 设置界面
 *
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, CheckUpGradeUtil.OnVersionUpdateListener {

    /**
     * Used both to start PersonalSettingActivity and to recognise its result in onActivityResult,
     * so the name and avatar refresh only when the two codes match.
     */
    public final static int REQUEST_CODE_USER_UPDATED = 9527;
    /**
     * Filled in onCreateView and null before it, so initWidget and iniListener must run later,
     * which onActivityCreated guarantees.
     */
    private View mSettingPerson, mSettingExit, mSettingSuggest, mSettingClearCache, mSettingCheckUdpate, mSettingAbout, mSettingSwitchEmail,
                 mSettingSwitchPush, mSettingChangePwd, mSettingGuide;
    private TextView cacheView, mVersionName, mUserName,mEmailSettingHint;
    private ImageView mEmailSwitch, mPushSwitch;
    private SimpleDraweeView mPhotoImageView;
    /**
     * Written by the background runnable in calculateCache and reset to 0 at the start of each
     * run, so repeated calculations do not add up.
     */
    private long allFilesSize = 0;
    /**
     * File count from getlist, used only to decide whether a size message is posted.
     */
    private int files;
    private User mUser;
    /**
     * True when the user's email is non-blank; gates the email toggle in onClick and stays false
     * when no user is loaded.
     */
    private boolean isEmailAccount = false;
    private ProgressDialog mUpdateDialog;
    private NotificationGroupFragment.ActionbarControllerListener mActionbarControllerListener;
    /**
     * Both flags mirror the server values: they are flipped before a request and flipped back in
     * the error callback, so a failed request leaves them as they were before the click.
     */
    private boolean isSendNotificationMail;
    private boolean pushSwitch;

    /**
     * A Handler built without a Looper argument binds to the thread that creates it, here the
     * thread constructing the fragment, so handleMessage can write cacheView there; message what 1
     * carries the formatted size string in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    cacheView.setText(msg.obj.toString());
                    break;
            }
        };
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        // Set in onAttach, which runs before onActivityCreated, so the listener is non-null here.
        mActionbarControllerListener.setActionbarVisible(View.VISIBLE);
        getActivity().setTitle(R.string.tabitem_mine);
        // Must be read before initWidget, since initWidget and setUsernameAndAvater both read
        // mUser.
        mUser = ContactsManager2.getInstance().getUser();
        initWidget();
        iniListener();
    }

    /**
     * 初始化控件参数
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_settings2, container, false);
        mSettingPerson = view.findViewById(R.id.setting_personal);
        mSettingExit = view.findViewById(R.id.setting_exit);
        mSettingSwitchEmail = view.findViewById(R.id.setting_email_switch);
        mSettingSwitchPush = view.findViewById(R.id.setting_push_switch);
        mEmailSwitch = (ImageView) view.findViewById(R.id.email_select_switch);
        mPushSwitch = (ImageView) view.findViewById(R.id.push_select_switch);
        mSettingSuggest = view.findViewById(R.id.setting_suggest);
        mSettingClearCache = view.findViewById(R.id.setting_clear_cache);
        mSettingCheckUdpate = view.findViewById(R.id.setting_check_update);
        mSettingAbout = view.findViewById(R.id.setting_about);
        mSettingChangePwd = view.findViewById(R.id.person_setting_changePWD);
        mSettingGuide = view.findViewById(R.id.setting_guide);
        mUserName = (TextView) view.findViewById(R.id.personal_user_name);
        cacheView = (TextView) view.findViewById(R.id.setting_cache_size);
        mVersionName = (TextView) view.findViewById(R.id.setting_version_update);
        mPhotoImageView = (SimpleDraweeView) view.findViewById(R.id.personal_avator);
        mEmailSettingHint = (TextView)view.findViewById(R.id.email_setting_hint);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActionbarControllerListener, otherwise this cast throws
        // ClassCastException on attach.
        mActionbarControllerListener = (NotificationGroupFragment.ActionbarControllerListener) activity;
    }

    private void initWidget() {
        // Returns at once; the size reaches the label later through the handler.
        calculateCache();
        new SharedPreferenceUtil();
        try {
            // The label is head string + versionName + tail string; if the package lookup fails,
            // the exception is only printed and the label keeps its layout text.
            mVersionName.setText(getString(R.string.version_hint_head) + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + getString(R.string.version_hint_tail));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mUser != null) {
            // Trimming means an email of only spaces counts as no email account, and the email
            // hint is shown.
            if (mUser.getEmail() != null && !mUser.getEmail().trim().isEmpty()) {
                isEmailAccount = true;
            } else {
                mEmailSettingHint.setVisibility(View.VISIBLE);
                isEmailAccount = false;
            }
            isSendNotificationMail = mUser.isSendMailNotification();
            // Image level 1 draws the switch as on and 0 as off; the toggle callbacks use the same
            // mapping.
            mEmailSwitch.setImageLevel(isSendNotificationMail ? 1 : 0);
            pushSwitch = mUser.isSendMobileNotification();
            mPushSwitch.setImageLevel(pushSwitch ? 1 : 0);
            // Reached only with a non-null user, because setUsernameAndAvater dereferences mUser
            // and its avatar.
            setUsernameAndAvater();
        }
    }

    private void setUsernameAndAvater() {
        mUserName.setText(mUser.getName());
        // The medium avatar link is parsed into a Uri, and the SimpleDraweeView loads the image
        // from it.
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
        // The toggles take effect under the image ids email_select_switch and push_select_switch,
        // which are the ids handled in onClick.
        mEmailSwitch.setOnClickListener(this);
        mPushSwitch.setOnClickListener(this);
        mSettingSuggest.setOnClickListener(this);
        mSettingChangePwd.setOnClickListener(this);
        mSettingGuide.setOnClickListener(this);
    }

    /**
     * 异步更新cache大小
     */
    private void calculateCache() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Reset inside the runnable so each calculation starts from zero.
                allFilesSize = 0;
                GetFileSize getFileSize = new GetFileSize();
                try {
                    File file = new File(Config.SDCARD_PATH);
                    // If the cache path is not a directory, nothing is posted and the label keeps
                    // its current text.
                    if (file.isDirectory()) {
                        long fileSize = getFileSize.getFileSize(file);
                        allFilesSize += fileSize;
                        files = getFileSize.getlist(file);
                        // When both the count and the size are zero, no message is sent and the
                        // label is left unchanged.
                        if (files > 0 || allFilesSize > 0) {
                            android.os.Message msg = handler.obtainMessage();
                            msg.what = 1;
                            // FormetFileSize turns the byte total into the display string shown by
                            // the handler.
                            msg.obj = getFileSize.FormetFileSize(allFilesSize);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here is only printed; the label keeps its previous text.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_personal:
                Intent person = new Intent();
                person.setClass(getActivity(), PersonalSettingActivity.class);
                // Started for a result so onActivityResult can reload the user after personal
                // details change.
                startActivityForResult(person, REQUEST_CODE_USER_UPDATED);
                break;
            case R.id.email_select_switch:
                // 邮箱注册的用户才能设置邮箱通知接受
                if (isEmailAccount) {
                    // Flipped before the request so both callbacks read the requested value.
                    isSendNotificationMail =! isSendNotificationMail;
                    showDiaLog();
                    Bratelin.userHelper.updateIsSendNotificationMail(isSendNotificationMail,new NetDataLoaderCallback<Void>(){

                        @Override
                        public void onLoadDataFinished(Void object) {
                            // The image is redrawn only on success, so the switch shows the old
                            // state while the request is pending.
                            mEmailSwitch.setImageLevel(isSendNotificationMail ? 1 : 0);
                            closeDiaLog();
                            showSuccessToast();
                        }
                    }, new ErrorListener(){

                        @Override
                        public void onErrorOccured(HBException exception) {
                            // Restores the previous value; the image was never changed, so nothing
                            // is redrawn.
                            isSendNotificationMail = !isSendNotificationMail;
                            closeDiaLog();
                            showFaildToast();
                        }
                    });

                }
                break;
            case R.id.push_select_switch:
                // The event name is chosen from the value before the flip: tapping while push is
                // on logs the "on" event.
                onMobEvent(pushSwitch ? "v4_more_notification_on" : "v4_more_notification_off");
                // Unlike the email toggle, push has no account-type check and always sends a
                // request.
                pushSwitch = !pushSwitch;
                showDiaLog();
                Bratelin.userHelper.updateIsSendMobileMail(pushSwitch, new NetDataLoaderCallback<Void>(){

                    @Override
                    public void onLoadDataFinished(Void object) {
                        mPushSwitch.setImageLevel(pushSwitch ? 1 : 0);
                        closeDiaLog();
                        showSuccessToast();
                    }
                }, new ErrorListener(){

                    @Override
                    public void onErrorOccured(HBException exception) {
                        pushSwitch = !pushSwitch;
                        closeDiaLog();
                        showFaildToast();
                    }
                });
                break;
            case R.id.person_setting_changePWD:
                Intent intentChangePWD = new Intent();
                intentChangePWD.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(intentChangePWD);
                break;
            case R.id.setting_clear_cache:
                // The check compares the label text with the zero-cache string rather than
                // allFilesSize; if they match, a toast is shown and the disk is not touched.
                if (getString(R.string.cache_zero).equals(cacheView.getText().toString())) {
                    HBToast.showToast(true, getResources().getString(R.string.no_cache));
                    return;
                }
                File file = new File(Config.SDCARD_PATH);
                // After clearing, the label is set straight to the zero string without measuring
                // the directory again.
                FileUtils.clearDirectory(file);
                cacheView.setText(getString(R.string.cache_zero));
                HBToast.showToast(HBToast.Typeface.SUCCESS, getResources().getString(R.string.clear_cache_success));
                break;
            case R.id.setting_check_update:
                // A new progress dialog is built on each click; updateListener or the update and
                // error callbacks close it.
                mUpdateDialog = new ProgressDialog(getActivity());
                mUpdateDialog.setMessage(getString(R.string.checking_version));
                mUpdateDialog.setIndeterminate(true);
                mUpdateDialog.setCancelable(true);
                mUpdateDialog.show();
                UmengUpdateAgent.update(getActivity());
                // Auto popup is turned off so the result goes to updateListener, which shows the
                // update dialog itself only when an update exists.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(updateListener);
                break;
            case R.id.setting_suggest:
                Intent intentSuggest = new Intent();
                intentSuggest.setClass(getActivity(), SuggestActivity.class);
                startActivity(intentSuggest);
                break;
            case R.id.setting_about:
                Intent about = new Intent();
                about.setClass(getActivity(), AboutActivity.class);
                startActivity(about);
                break;
            case R.id.setting_guide:
                Intent intentGuide = new Intent(getActivity(), GuideActivity.class);
                // Sends true under the "isReshow" key to GuideActivity.
                intentGuide.putExtra("isReshow",true);
                startActivity(intentGuide);
                break;
            case R.id.setting_exit:
                // Logout runs only from the positive button of this confirmation dialog.
                MaterialDialog exitDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.ONLY_TITLE);
                exitDialog.setTitle(getString(R.string.exit_account));
                exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {

                    @Override
                    public void onClick() {
                        exitApp();
                    }
                });
                exitDialog.show();
                break;
        }

    }

    private void exitApp() {
        onMobEvent("v4_more_logout_click");
        // Mode 0 equals Context.MODE_PRIVATE; the "isEntry" flag is set false and written
        // synchronously with commit.
        SharedPreferences settings = getActivity().getSharedPreferences("BrateLin", 0);
        SharedPreferences.Editor localEditor = settings.edit();
        // The "notice" key is cleared through SharedPreferenceUtil, which is separate from the
        // editor committed below.
        SharedPreferenceUtil.getInstance().putString("notice", null);
        localEditor.putBoolean("isEntry", false);
        localEditor.commit();
        // 退出个推服务
        exitGetuiService();
        AuthorizationManager.getInstance().logout();
        // 回到登陆页
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        // The login screen is started before the tracked activities are closed.
        startActivity(intent);
        HBActivityManager.getInstance().closeAllActivity();
        //清除推送消息
        NotificationHelper.clearAllNotification(getActivity());
        getActivity().finish();
    }

    private void exitGetuiService() {
        String clientId = PushManager.getInstance().getClientid(getActivity());
        // A null or empty client id means there is nothing to unbind, so no request is sent.
        if (!TextUtils.isEmpty(clientId)) {
            MobileBind mobileBind = new MobileBind();
            mobileBind.setClientId(clientId);
            Bratelin.mobileHelper.unbindClientId(mobileBind);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both conditions must hold; a cancelled result or another request code leaves the name
        // and avatar as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_USER_UPDATED) {
            mUser = ContactsManager2.getInstance().getUser();
            setUsernameAndAvater();
        }
    }

    private void showSuccessToast() {
       Toast.makeText(getActivity(), getString(R.string.setting_successed), Toast.LENGTH_SHORT).show();
    }

    private void showFaildToast() {
        Toast.makeText(getActivity(), getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
    }

    private void showDiaLog() {
        // DialogShow holds the dialog statically, so showDiaLog and closeDiaLog must be paired
        // around each request.
        DialogShow.showRoundProcessDialog(getActivity(), getString(R.string.updating));
    }

    private void closeDiaLog() {
        DialogShow.closeDialog();
    }

    private UmengUpdateListener updateListener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            // The progress dialog is dismissed first, whatever the status.
            mUpdateDialog.dismiss();
            // Status values not listed below produce no message.
            switch (updateStatus) {
                case 0: // has update
                    UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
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

    @Override
    public void update(String newVersion) {
        // Checked because the dialog exists only after the check-update row has been clicked.
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        // Null means no newer version, so a dialog and the label both report is_newest; otherwise
        // the label shows new_version followed by the version, for example "1.2".
        if (newVersion == null) {
            HBUtils.getDialogBuilder(getActivity()).setMessage(R.string.is_newest).show();

            mVersionName.setText(getString(R.string.is_newest));
        } else {
            mVersionName.setText(getString(R.string.new_version) + newVersion);
        }
    }

    @Override
    public void error(String errmsg) {
        if (mUpdateDialog != null) {
            mUpdateDialog.cancel();
        }
        // Shows the error text passed in, with 2000 as the duration argument.
        ToastUtil.showToast(getActivity(), errmsg, 2000);
    }

}
