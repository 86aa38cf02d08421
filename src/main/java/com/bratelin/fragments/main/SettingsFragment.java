/*
 * Drives the "mine" settings tab: it binds the row views, shows the app version, the user's name
 * and avatar and the notification switches, and handles a tap on each row. onActivityCreated reads
 * the current user, registers for recording-status pushes, then calls initData and iniListener.
 * initData starts two background scans, one for the cache folder and one for the file-library
 * folder, which report formatted sizes through the handler field with message codes 1 and 2.
 * Switch taps send the new setting through Bratelin.userHelper and set the switch back if the
 * request fails. Recording-status pushes swap the file-library row between its size label and a
 * recording or paused indicator until onDestroy unregisters the receiver.
 */
package com.bratelin.fragments.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.AppConstants;
import com.bratelin.config.Config;
import com.bratelin.filelib.controller.Status;
import com.bratelin.filelib.observer.RecordStatusHandler;
import com.bratelin.filelib.observer.RecordStatusReceiver;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.fragments.BaseFragment;
import com.bratelin.manager.AuthorizationManager;
import com.bratelin.manager.ContactsManager2;
import com.bratelin.model2.User;
import com.bratelin.tools.AppUpdateUtil;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.GetFileSize;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.ToastUtil;
import com.bratelin.ui.activity.AboutActivity;
import com.bratelin.ui.activity.ChangePasswordActivity;
import com.bratelin.ui.activity.ExploreActivity;
import com.bratelin.ui.activity.GuideActivity;
import com.bratelin.ui.activity.HBScanActivity;
import com.bratelin.ui.activity.PersonalSettingActivity;
import com.bratelin.ui.activity.SuggestActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;
import com.bratelin.view.DialogShow;
import com.bratelin.view.HBToast;
import com.bratelin.view.MaterialDialog;
import com.bratelin.view.SingleItemContainer;
import com.bratelin.view.htmltextview.CommonIconTextView;
import com.jalsalio.sdk.domain.Version;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, RecordStatusReceiver {

    /**
     * Request code for the personal-info screen; onActivityResult reloads the name and avatar only
     * when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_USER_UPDATED = 9527;

    private SingleItemContainer mSettingSwitchPush;

    private SingleItemContainer mSettingDailyReportSwitch;

    private SingleItemContainer mSettingFileLib;

    /**
     * Shows the push-notification setting; initUser fills it from the user's stored value, and a
     * failed update sets it back.
     */
    private SwitchCompat mPushSwitch;

    private SwitchCompat mDailyReportSwitch;

    private TextView mVersionName;

    private TextView mUserName;

    private View mSettingPerson;

    private View mSettingClearCache;

    private View mSettingCheckUdpate;

    private View mSettingAbout;

    private View mSettingSuggest;

    private View mSettingExit;

    private View mSettingChangePwd;

    private View mSettingExplore;

    private View mSettingScan;

    private View mSettingDrafts;

    private View mRecordStatusView;

    private TextView mRecordStatusTextView;

    private TextView cacheView;

    private TextView mFileLibSize;

    private ProgressDialog mUpdateDialog;

    CommonIconTextView recordIconView;

    private SimpleDraweeView mPhotoImageView;

    private User mUser;

    /**
     * Written by the cache scan on a background thread and reset to 0 at the start of each scan.
     */
    private long allFilesSize = 0;

    private int files;

    /**
     * Filled from the user in initUser and taken from the switch in onClick, so it holds the value
     * last sent to the server.
     */
    private boolean isMobileNotification;

    private boolean dailyReportSwitch = false;

    /**
     * True only when the user's email, trimmed, is non-empty; the email switch case does nothing
     * while this is false.
     */
    private boolean isEmailAccount = false;

    private boolean isSendNotificationMail;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user is read before initData, but the non-trial branch of initData reads it again
        // through initUser.
        mUser = ContactsManager2.getInstance().getUser();
        LogUtil.d(TAG, "onActivityCreated: mUser= " + mUser);
        // Paired with the unregister call in onDestroy; from here on onRecordStatusRecived may
        // change the file-library row.
        RecordStatusHandler.getInstance().registerReceiver(this);
        initData();
        // Runs after initData and relies on getView() being available, which holds once
        // onActivityCreated is called.
        iniListener();
    }

    /**
     * Starts both size scans on every call, so onRefresh re-measures them too. The version and
     * user part runs only when the views are bound (mVersionName non-null). Trial users get a
     * fixed state: the trial name, an avatar from AuthorizationManager when one is set, the exit,
     * change-password and scan rows hidden, and both switches turned on locally with no server
     * call. Every other user goes through initUser.
     */
    private void initData() {
        calculateCache();
        calculateFileLibCache();
        
        if (mVersionName != null) {
            // Formats R.string.version_hint_head with the version name read from the host
            // activity.
            mVersionName.setText(getString(R.string.version_hint_head, HBUtils.getVersionName(getActivity())));
            
			if (AuthorizationManager.getInstance().isTrialUser()) {
				if (!TextUtils.isEmpty(AuthorizationManager.getInstance().getUserAvatarLink())) {
					mPhotoImageView.setImageURI(Uri.parse(AuthorizationManager.getInstance().getUserAvatarLink()));
				}
				mUserName.setText(R.string.text_trial_user);
				mSettingExit.setVisibility(View.GONE);
				mSettingChangePwd.setVisibility(View.GONE);
				mSettingScan.setVisibility(View.GONE);
				mPushSwitch.setChecked(true);
				mDailyReportSwitch.setChecked(true);
			} else {
				initUser();
			}
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings2;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.tabitem_mine);
        initView(view);
    }
    
    /**
     * Binds every row. The status text and size label are looked up inside the file-library row
     * itself. The row starts out showing the size, with the recording indicator hidden until a
     * RECORDING or PAUSE status arrives.
     */
    private void initView(View view) {
        mSettingPerson = view.findViewById(R.id.single_ic_setting_personal_info);
        mSettingExit = view.findViewById(R.id.single_ic_exit);
        mSettingSwitchPush = (SingleItemContainer)view.findViewById(R.id.setting_push_switch);
        mSettingDailyReportSwitch = (SingleItemContainer)view.findViewById(R.id.setting_daily_switch);
        mSettingSwitchPush.setNoArrow(true);
        mSettingDailyReportSwitch.setNoArrow(true);
        mPushSwitch = (SwitchCompat)view.findViewById(R.id.push_select_switch);
        mDailyReportSwitch = (SwitchCompat)view.findViewById(R.id.switch_daily_report);
        mSettingSuggest = view.findViewById(R.id.single_ic_setting_suggest);
        mSettingClearCache = view.findViewById(R.id.single_ic_setting_clear_cache);
        mSettingCheckUdpate = view.findViewById(R.id.single_ic_setting_version_update);
        mSettingAbout = view.findViewById(R.id.single_ic_setting_about);
        mSettingChangePwd = view.findViewById(R.id.single_ic_setting_change_pwd);
        mSettingExplore = view.findViewById(R.id.single_ic_setting_explore);
        mSettingScan = view.findViewById(R.id.single_ic_setting_scan);
        mSettingDrafts = view.findViewById(R.id.single_ic_setting_drafts);

        recordIconView = (CommonIconTextView)view.findViewById(R.id.record_icon);
        mSettingFileLib = (SingleItemContainer)view.findViewById(R.id.single_ic_setting_file_lib);
        mRecordStatusView = view.findViewById(R.id.record_status_view);
        mFileLibSize = (TextView)mSettingFileLib.findViewById(R.id.setting_file_lib_size);
        mRecordStatusTextView = (TextView)mSettingFileLib.findViewById(R.id.tv_record_status);
        mRecordStatusView.setVisibility(View.GONE);
        mFileLibSize.setVisibility(View.VISIBLE);

        mUserName = (TextView)view.findViewById(R.id.personal_user_name);
        cacheView = (TextView)view.findViewById(R.id.setting_cache_size);
        mVersionName = (TextView)view.findViewById(R.id.setting_version_update);

        mPhotoImageView = (SimpleDraweeView)view.findViewById(R.id.personal_avator);
    }

    /**
     * Reloads the user and does nothing if there is none, so the views keep their earlier state.
     * For example, an email of "  " trims to empty, so isEmailAccount is false. The method makes
     * the exit, scan and change-password rows visible again, which undoes the hiding done in the
     * trial branch of initData.
     */
    private void initUser() {
        mUser = ContactsManager2.getInstance().getUser();
        LogUtil.d(TAG, "initUser: user = " + mUser);
        if (mUser != null) {
            if (mUser.getEmail() == null || mUser.getEmail().trim().isEmpty()) {
                isEmailAccount = false;
            } else {
                isEmailAccount = true;
            }

            isSendNotificationMail = mUser.isSendEmailNotification();

            isMobileNotification = mUser.isSendMobileNotification();
            dailyReportSwitch = mUser.isSendDailyPaper();

            // display mobile notification pus state
            mPushSwitch.setChecked(isMobileNotification);

            mDailyReportSwitch.setChecked(dailyReportSwitch);
            mSettingExit.setVisibility(View.VISIBLE);
            mSettingScan.setVisibility(View.VISIBLE);
            mSettingChangePwd.setVisibility(View.VISIBLE);
            setUsernameAndAvater();
        }
    }
    
    /**
     * Re-runs initData, which starts both size scans again and reloads the user fields.
     */
    @Override
    public void onRefresh() {
        initData();
    }
    
    /**
     * The name is always overwritten. The avatar is replaced only when its URL is non-empty, so an
     * empty avatar leaves the image the view already shows.
     */
    private void setUsernameAndAvater() {
        mUserName.setText(mUser.getName());
        if (!TextUtils.isEmpty(mUser.getAvatar())) {
            mPhotoImageView.setImageURI(Uri.parse(mUser.getAvatar()));
        }
    }

    /**
     * Every row sends its taps to this fragment's onClick. The push row registers both its
     * container and its SwitchCompat. The guide row has no field and is looked up through
     * getView().
     */
    private void iniListener() {
        mSettingPerson.setOnClickListener(this);
        mSettingExit.setOnClickListener(this);
        mSettingSwitchPush.setOnClickListener(this);
        mSettingClearCache.setOnClickListener(this);
        mSettingCheckUdpate.setOnClickListener(this);
        mSettingAbout.setOnClickListener(this);
        getView().findViewById(R.id.setting_guide).setOnClickListener(this);
        mPushSwitch.setOnClickListener(this);
        mDailyReportSwitch.setOnClickListener(this);
        mSettingSuggest.setOnClickListener(this);
        mSettingChangePwd.setOnClickListener(this);
        mSettingExplore.setOnClickListener(this);
        mSettingScan.setOnClickListener(this);
        mSettingFileLib.setOnClickListener(this);
        mSettingDrafts.setOnClickListener(this);
    }

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. This lets the background scans hand finished strings to the UI. Code 1
     * updates the cache label and code 2 the file-library label. A null view or null payload is
     * ignored, as is any other code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (cacheView != null && msg.obj != null) {
                        cacheView.setText(msg.obj.toString());
                    }
                    break;
                case 2:
                    if (mFileLibSize != null && msg.obj != null) {
                        mFileLibSize.setText(msg.obj.toString());
                    }
                    break;
            }
        }

    };

    private void calculateCache() {
        // AsyncTask.execute queues the runnable on AsyncTask's shared serial executor, so this
        // scan and the file-library scan run one after the other. Any exception is printed and
        // swallowed, and the label keeps its earlier text.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    calculateCacheSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            private void calculateCacheSize() throws Exception {
                allFilesSize = 0;
                GetFileSize sizeCalculator = new GetFileSize();
                // get the directory of file
                File dir = new File(Config.SDCARD_PATH);
                // If Config.SDCARD_PATH is missing or is not a directory, no message is posted and
                // the label keeps its layout text.
                if (dir.isDirectory()) {
                    long size = sizeCalculator.getFileSize(dir);
                    allFilesSize += size;
                    // get the files count under the file
                    files += sizeCalculator.getlist(dir);
                    // The size is posted only when the entry count or the byte total is positive,
                    // so an empty folder leaves the label unchanged.
                    if (files > 0 || allFilesSize > 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        // The size is formatted on the worker thread, so the handler only has to
                        // set the text.
                        msg.obj = GetFileSize.formatFileSize(allFilesSize);
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * An int: the += below narrows the long directory size, so the value is exact only up to
     * Integer.MAX_VALUE bytes.
     */
    private int fileLibSize = 0;

    private void calculateFileLibCache() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    calculateFileLibSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure in getFileSize is caught here, so the size stays 0 and the entry-count
            // check can still post a message.
            private void calculateFileLibSize() {
                fileLibSize = 0;
                GetFileSize sizeCalculator = new GetFileSize();
                int fileCount = 0;
                // get the directory of file
                File dir = new File(Config.SDCARD_FILE_LIB_PATH);
                if (dir.isDirectory()) {
                    long size = 0;
                    try {
                        size = sizeCalculator.getFileSize(dir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileLibSize += size;
                    // get the files count under the file
                    if ((int) (fileCount + sizeCalculator.getlist(dir)) > 0 || fileLibSize > 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = GetFileSize.formatFileSize(fileLibSize);
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the tapped view's id. By the time the switch cases run, the SwitchCompat has
     * already toggled, so isChecked() is the state the user asked for.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.email_select_switch:
                // Acts only for email accounts. It flips the local flag, opens a blocking progress
                // dialog, and closes that dialog in both the success and the error callback before
                // showing a toast.
                if (isEmailAccount) {
                    isSendNotificationMail = !isSendNotificationMail;
                    showDiaLog();
                    Bratelin.userHelper.updateIsSendNotificationMail(isSendNotificationMail, new NetDataLoaderCallback<Void>() {

                        @Override
                        public void onLoadDataFinished(Void object) {
                            closeDiaLog();
                            showSuccessToast();
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorOccured(HBException e) {
                            closeDiaLog();
                            showFailedToast();
                        }
                    });
                }
                break;

            case R.id.push_select_switch:
                isMobileNotification = mPushSwitch.isChecked();
                if(!isMobileNotification) {
                    insertEventLog("v4_more_notification_off");
                }
                // The user id is attached to the event when a user is loaded; otherwise the event
                // is logged without it.
                if (mUser == null) {
                    if (isMobileNotification) {
                        EventLogAgent.insertEventLog("v4_more_notification_on");
                    } else {
                        EventLogAgent.insertEventLog("v4_more_notification_off");
                    }
                } else {
                    if (isMobileNotification) {
                        EventLogAgent.insertEventLog("v4_more_notification_on", String.valueOf(mUser.getUserId()));
                    } else {
                        EventLogAgent.insertEventLog("v4_more_notification_off", String.valueOf(mUser.getUserId()));
                    }
                }
                Bratelin.userHelper.updateIsSendMobile(isMobileNotification, new NetDataLoaderCallback<Void>() {
                    @Override
                    public void onLoadDataFinished(Void object) {
                        showSuccessToast();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException e) {
                        // Sets the switch to the opposite of the value sent. For example, turning
                        // push on sends true; if that fails, the switch is set back to off.
                        mPushSwitch.setChecked(!isMobileNotification);
                        showFailedToast();
                    }
                });
                break;
                
            case R.id.switch_daily_report:
                dailyReportSwitch = mDailyReportSwitch.isChecked();
                      if(!dailyReportSwitch) {
                          insertEventLog("v4_more_daily_paper_off");
                      }
                Bratelin.userHelper.updateDailyPaperSetting(dailyReportSwitch, new NetDataLoaderCallback<Void>() {
                    
                    @Override
                    public void onLoadDataFinished(Void object) {
                        showSuccessToast();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorOccured(HBException e) {
                        // Same rollback as the push switch: the daily-report switch returns to the
                        // state it had before the tap.
                        mDailyReportSwitch.setChecked(!dailyReportSwitch);
                        showFailedToast();
                    }
                    
                });

                break;

            case R.id.setting_guide:
                Intent intentGuide = new Intent(getActivity(), GuideActivity.class);
                // The isReshow extra is set to true for GuideActivity.
                intentGuide.putExtra("isReshow", true);
                startActivity(intentGuide);
                break;
            case R.id.single_ic_setting_personal_info:
                if (mUser != null) {
                    EventLogAgent.insertEventLog("v4_more_edituser_submit", String.valueOf(mUser.getUserId()));
                } else {
                    EventLogAgent.insertEventLog("v4_more_edituser_submit");
                }
                // Trial users are sent to login instead of the profile editor, after the event has
                // already been logged.
                if (AuthorizationManager.getInstance().isTrialUser()) {
                	LoginActivity.startByTrialUser(getActivity());
                	break;
                }
                Intent person = new Intent();
                person.setClass(getActivity(), PersonalSettingActivity.class);
                // Opened for a result so that onActivityResult can refresh the name and avatar
                // when the profile is saved.
                startActivityForResult(person, REQUEST_CODE_USER_UPDATED);
                break;
            case R.id.single_ic_setting_change_pwd:
                Intent intentChangePWD = new Intent();
                intentChangePWD.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(intentChangePWD);
                break;
            case R.id.single_ic_setting_drafts:
                // The drafts row only shows a fixed short toast and opens nothing.
                Toast.makeText(getActivity(), "即将登场!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.single_ic_setting_scan:
                HBScanActivity.startForOpen(getActivity());
                break;
            case R.id.single_ic_setting_file_lib:
                FileLibActivity.start(getActivity());
                break;
            case R.id.single_ic_setting_clear_cache:
                // Decides there is nothing to clear by comparing the label with the cache_zero
                // string, so the check depends on the label text and not on the folder.
                if (getString(R.string.cache_zero).equals(cacheView.getText().toString())) {
                    HBToast.showToast(true, getResources().getString(R.string.no_cache));
                    return;
                }
                // Clears the folder synchronously on the main thread. The label is then set to the
                // zero text directly, with no new scan.
                FileUtils.clearDirectory(new File(Config.SDCARD_PATH));
                cacheView.setText(getString(R.string.cache_zero));
                HBToast.showToast(HBToast.Typeface.SUCCESS, getResources().getString(R.string.clear_cache_success));
                break;
            case R.id.single_ic_setting_version_update:
                // A new cancelable, indeterminate dialog is made on each tap; checkVersionUpdate's
                // callbacks cancel the one stored in mUpdateDialog.
                mUpdateDialog = new ProgressDialog(getActivity());
                mUpdateDialog.setMessage(getString(R.string.checking_version));
                mUpdateDialog.setIndeterminate(true);
                mUpdateDialog.setCancelable(true);
                mUpdateDialog.show();
                checkVersionUpdate();
                break;
            case R.id.single_ic_setting_suggest:
                Intent intentSuggest = new Intent();
                intentSuggest.setClass(getActivity(), SuggestActivity.class);
                startActivity(intentSuggest);
                break;
            case R.id.single_ic_setting_explore:
                ExploreActivity.start(getActivity());
                break;
            case R.id.single_ic_setting_about:
                Intent about = new Intent();
                about.setClass(getActivity(), AboutActivity.class);
                startActivity(about);
                break;
            case R.id.single_ic_exit:
                if (mUser != null) {
                    EventLogAgent.insertEventLog("v4_more_logout_click", String.valueOf(mUser.getUserId()));
                } else {
                    EventLogAgent.insertEventLog("v4_more_logout_click");
                }
                final MaterialDialog exitDialog = new MaterialDialog(getActivity(), MaterialDialog.Type.NORMAL);
                exitDialog.setNoTitle();
                exitDialog.setMessage(getString(R.string.exit_account));
                // App.exitApp runs only when the user confirms with the positive button;
                // dismissing the dialog does nothing.
                exitDialog.setPositiveButton(new MaterialDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        App.exitApp(getActivity());
                    }
                });
                exitDialog.show();
                break;
        }
    }

    private void recommend() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A profile result is handled only with RESULT_OK. The file-library size is re-measured
        // only when that screen returns RESULT_OK under REQ_CODE_FILE_LIB.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_USER_UPDATED) {
            mUser = ContactsManager2.getInstance().getUser();
            setUsernameAndAvater();
        } else if (requestCode == FileLibActivity.REQ_CODE_FILE_LIB) {
            LogUtil.d(TAG, "onActivityResult: ");
            if(resultCode == Activity.RESULT_OK) {
                calculateFileLibCache();
            }
        }
    }

    private void showSuccessToast() {
        // Network callbacks can arrive after the fragment is detached, and getString would then
        // throw IllegalStateException, so the toast is skipped.
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.setting_successed), Toast.LENGTH_SHORT).show();
    }

    private void showFailedToast() {
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
    }

    private void showDiaLog() {
        // DialogShow holds the dialog itself; closeDiaLog takes no reference and closes whatever
        // DialogShow is showing.
        DialogShow.showRoundProcessDialog(getActivity(), getString(R.string.updating));
    }

    private void closeDiaLog() {
        DialogShow.closeDialog();
    }

    private void checkVersionUpdate() {
        // When the force-update flag is set, no request is made and only the force-update toast
        // appears.
        if (!AppConstants.NEED_FORCE_UDDATE) {
            Bratelin.upgradeHelper.getUpdate(new NetDataLoaderCallback<Version>() {

                @Override
                public void onLoadDataFinished(Version version) {
                    // Returns early when the fragment is detached, because getActivity() would
                    // then be null for the dialog and the toasts.
                    if (!isAdded()) {
                        return;
                    }
                    if (mUpdateDialog != null) {
                        mUpdateDialog.cancel();
                    }
                    // A null Version means no newer build: the "is newest" toast is shown.
                    // Otherwise AppUpdateUtil builds and shows the update dialog.
                    if (version != null) {
                        AppUpdateUtil appUpdateUtil = new AppUpdateUtil(getActivity(), version);
                        Dialog updateDialog = appUpdateUtil.createUpdateDialog();
                        updateDialog.show();
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.is_newest), 2000);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorOccured(HBException e) {
                    if (!isAdded()) {
                        return;
                    }
                    if (mUpdateDialog != null) {
                        mUpdateDialog.cancel();
                    }
                    // The error's own message is shown as a toast for 2000 ms.
                    ToastUtil.showToast(getActivity(), e.getMessage(), 2000);
                }
            });
        } else {
            ToastUtil.showToast(getActivity(), getString(R.string.force_update_info), 2000);
        }
    }

    @Override
    public void onRecordStatusRecived(Status status) {
        LogUtil.d(TAG, "onRecordStatusRecived: status=" + status);
        if (status == Status.RECORDING) {
            recordIconView.setIcon("&#xe619");
            mRecordStatusTextView.setText(R.string.recording);
            mRecordStatusView.setVisibility(View.VISIBLE);
            mFileLibSize.setVisibility(View.GONE);
        } else if (status == Status.PAUSE) {
            recordIconView.setIcon("&#xe939");
            mRecordStatusTextView.setText(R.string.pause);
            mRecordStatusView.setVisibility(View.VISIBLE);
            mFileLibSize.setVisibility(View.GONE);
        } else {
            mRecordStatusView.setVisibility(View.GONE);
            mFileLibSize.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the registration in onActivityCreated, so status
        // pushes stop reaching this fragment.
        RecordStatusHandler.getInstance().ungisterReceiver(this);
    }
}
