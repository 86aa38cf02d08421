/*
 * Drives an in-app upgrade. A dialog shows the new version name and its description. On confirm,
 * it installs an APK already at mDownloadPath if that file's version name equals versionName;
 * otherwise it deletes the file and downloads a fresh one through DownloadManager. A receiver for
 * download completion then launches the package installer. The static Config.isLoading flag
 * prevents a second download from starting while one is in progress.
 */
package com.bratelin.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.config.Config;

import java.io.File;

public class CheckUpGradeUtil {

    private Context mContext;
    /**
     * Location of a previously downloaded APK. It is reused only when its version name matches
     * versionName.
     */
    private String mDownloadPath = Config.SDCARD_DOWNLOAD_FILE_PATH;
    private DownloadManager mDownloadManager;

    private String version = "";
    /**
     * When true, the dialog has no "later" button, the back key kills the process, and confirming
     * finishes the hosting Activity.
     */
    private boolean force = false;
    private String versionName = "";
    private String pageUrl = "";
    private String description = "";

    private boolean isRequestToken = true;
    private boolean isAutomate = true;

    private OnVersionUpdateListener mCallback;

    public CheckUpGradeUtil(Context context) {
        mContext = context;
    }

    public CheckUpGradeUtil withUpdateListener(OnVersionUpdateListener callback) {
        mCallback = callback;
        return this;
    }

    private void showDownloadDialog() {
        SharedPreferenceUtil share = new SharedPreferenceUtil();
        // Records the current day as an eight-digit yyyyMMdd number, which fits in an int before
        // being stored as a long.
        share.putLong("checkUpdate", Integer.valueOf(HBUtils.convertTimeStamp(System.currentTimeMillis(), "yyyyMMdd")));

        final AlertDialog.Builder builder = HBUtils.getDialogBuilder(mContext);
        ScrollView scrollView = new ScrollView(mContext);
        TextView textView = new TextView(mContext);
        textView.setPadding(HBUtils.dipToPx(10), 0, 0, 0);
        textView.setLineSpacing(0f, 1.2f);
        StringBuilder sBuilder = new StringBuilder();
        // Html.fromHtml turns the description markup into styled text, but append and toString
        // keep only its characters, so the dialog shows plain text.
        sBuilder.append(mContext.getString(R.string.version_description)).append("\n").append(Html.fromHtml(description));
        textView.setText(sBuilder.toString());
        scrollView.addView(textView);
        builder.setView(scrollView);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Checking ACTION_UP reacts once per press, since a back press delivers both a
                // down and an up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (force) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        // Killing the process makes a forced update impossible to dismiss with
                        // back. Returning false otherwise leaves normal back handling to the
                        // dialog.
                        System.exit(0);
                    }
                }
                return false;
            }
        });

        builder.setTitle(mContext.getString(R.string.app_update) + "v" + versionName);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With force set, mContext must be an Activity, or this cast throws
                // ClassCastException.
                if (force) {
                    ((Activity) mContext).finish();
                }
                boolean isExists = FileUtils.fileIsExists(mDownloadPath);
                if (isExists) {
                    // An unparseable file, such as a partial download, yields null here, which
                    // never equals versionName, so the file is deleted and downloaded again.
                    if (versionName.equals(checkVersionForApk(mDownloadPath))) {
                        File pfile = new File(mDownloadPath);
                        Intent pintent = new Intent();
                        pintent.setAction(Intent.ACTION_VIEW);
                        pintent.setDataAndType(Uri.fromFile(pfile), "application/vnd.android.package-archive");
                        pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(pintent);
                    } else {
                        FileUtils.deleteFile(mDownloadPath);
                        loadApk();
                    }
                } else {
                    loadApk();
                }
            }
        });

        if (!force) {
            builder.setNegativeButton(R.string.upate_later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferenceUtil share = new SharedPreferenceUtil();
                    // Counts how many times the user has postponed the update.
                    share.putInt("updateLater", (share.getInt("updateLater") + 1));
                }
            });
        }
        AlertDialog dialog = builder.show();
        // Only buttons or back close the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void loadApk() {
        // Config.isLoading is static and shared, and it is cleared only in the completion receiver
        // below.
        if (!Config.isLoading) {
            Config.isLoading = true;
            String pfileName = StringUtil.splitFilePath(pageUrl);
            int index = pfileName.indexOf(".apk");
            // For a URL file name such as "app.apk" this gives "app" followed by the current
            // milliseconds and ".apk". A name without ".apk" makes indexOf return -1, and
            // substring then throws.
            final String apkFileName = pfileName.substring(0, index) + String.valueOf(System.currentTimeMillis()) + ".apk";
            DownloadManager.Request pRequest = new DownloadManager.Request(Uri.parse(pageUrl));
            // The download runs over Wi-Fi only and never while roaming.
            pRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            pRequest.setAllowedOverRoaming(false);
            pRequest.setTitle(mContext.getText(R.string.app_name));
            pRequest.setDestinationInExternalPublicDir(Config.SDCARD_PATH_APK, apkFileName);
            pRequest.setNotificationVisibility(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pRequest.allowScanningByMediaScanner();
                // On Honeycomb and later, the system notification stays visible after completion,
                // overriding the visibility set just above.
                pRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            mDownloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
            mDownloadManager.enqueue(pRequest);
            // Registering on the application context keeps the receiver alive after the showing
            // Activity is gone.
            final Context appContext = mContext.getApplicationContext();
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context ctxt, Intent intent) {
                    // The filter matches every DOWNLOAD_COMPLETE broadcast without checking the
                    // download id, and the receiver unregisters itself on the first one.
                    appContext.unregisterReceiver(this);
                    Config.isLoading = false;
                    File pfile = new File(Config.SDCARD_DOWNLOAD_FILE_PATH + apkFileName);
                    Intent pintent = new Intent();
                    pintent.setAction(Intent.ACTION_VIEW);
                    pintent.setDataAndType(Uri.fromFile(pfile), "application/vnd.android.package-archive");
                    pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(pintent);
                }
            };
            appContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            ToastUtil.showToast(mContext, mContext.getText(R.string.downloading).toString(), 2000);
        }
    }

    private String checkVersionForApk(String path) {
        // Reads the version from the APK manifest without installing it.
        PackageInfo pInfo = mContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        // 文件无法解析（如下载不完整）时没有版本信息
        if (pInfo == null) {
            return null;
        }
        return pInfo.versionName;
    }

    /**
     * Callback pair for reporting an update message or an error to the caller of
     * withUpdateListener.
     */
    public interface OnVersionUpdateListener {

        void update(String msg);

        void error(String msg);

    }

}
