/*
 * Downloads the app APK through the system DownloadManager and opens the package installer once it
 * finishes. onStartCommand picks the URL and a timestamped file name, replaces the completion
 * receiver, and calls startDownload. That method stores the manager and the enqueued id in fields.
 * The receiver reads those fields and handles only the broadcast whose id matches, then stops the
 * service.
 */
package com.bratelin.service;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bratelin.R;
import com.bratelin.base.App;
import com.bratelin.config.AppConstants;
import com.bratelin.tools.ToastUtil;
import com.tencent.bugly.crashreport.inner.InnerAPI;

import java.io.File;
import java.net.URI;

/**
 * 下载Apk
 */
public class DownloadApkService extends Service {

    /**
     * These key values are what callers must put in the starting intent, and the URL key's value
     * does not match its name.
     */
    public static String EXTRA_KEY_DOWNLOAD_URL = "extraKeyVersion";
    public static String EXTRA_KEY_VERSION_CODE = "extraKeyVersionCode";
    /** Where the release APKs lie: the CDN, or the server the API setting (bratelin.api.url) names. */
    private static final String APK_CDN_URL = System.getProperty("bratelin.api.url") == null
            ? "https://apk-cdn.example/" : URI.create(AppConstants.API_URL).resolve("/").toString();

    private BroadcastReceiver receiver;
    private NotificationManager mNotifyManager;
    private String mDownloadUrl;
    private String mFileName;
    private String mVersionCode;

    /**
     * Start-only service, so binding is not supported.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY below lets the system restart the service with a null intent, and that
        // restart lands here and ends without restarting again.
        if (intent == null){
            ToastUtil.showToast(this, getString(R.string.toast_download_error), Toast.LENGTH_SHORT);
            return Service.START_NOT_STICKY;
        }
        mNotifyManager = (NotificationManager) InnerAPI.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Adding the current millis keeps each start's file name distinct, so a new download never
        // overwrites an earlier one.
        mFileName = "yunbiaoge" + System.currentTimeMillis() + ".apk";
        mDownloadUrl = intent.getStringExtra(EXTRA_KEY_DOWNLOAD_URL);
        mVersionCode = intent.getStringExtra(EXTRA_KEY_VERSION_CODE);
        // Without a URL extra, the release APK for the app's channel is used, for a channel
        // "store" that is APK_CDN_URL + "app-store-release.apk".
        if (mDownloadUrl == null){
            mDownloadUrl = APK_CDN_URL + "app-" +
                    App.getInstance().getChannelName() +
                    "-release.apk";
        }
        /**
         *  注册广播接受者，DownloadManager下载结束后发出广播
         */
        if (receiver != null) {
            // A repeated start unregisters the old receiver first, so only one receiver stays
            // registered, and it compares against the newest enqueue id.
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The broadcast covers every DownloadManager download, so only the id from the
                // latest startDownload is handled here.
                if (id != enqueue) {
                    return;
                }
                // A null URI means the manager has no usable file for this id, which is treated as
                // a failed download.
                if (dm.getUriForDownloadedFile(id) == null) {
                    ToastUtil.showToast(context, getString(R.string.toast_download_error), Toast.LENGTH_SHORT);
                    stopSelf();
                    return;
                }

                //自动安装apk
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The file path is rebuilt from mFileName under external storage rather than taken
                // from the URI the manager returned.
                install.setDataAndType(
                        Uri.fromFile(
                                new File(Environment.getExternalStorageDirectory() + "/download/" + mFileName)),
                        "application/vnd.android.package-archive");
                startActivity(install);
                stopSelf();
            }
        };
        // The receiver is registered before enqueueing, so the completion broadcast cannot arrive
        // before it is listening.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        //发起下载请求
        startDownload();
        // Sticky, so the service stays alive until the receiver calls stopSelf after the download.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Both are written by startDownload and read by the receiver, which needs them to match and
     * resolve the finished download.
     */
    private DownloadManager dm;
    private long enqueue;

    private void startDownload() {
        //获取DownloadManager的实例
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        //创建下载地址实体
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl));
        // The destination is the public Downloads folder under the same mFileName that the
        // receiver later uses to build the install path.
        request.setMimeType("application/vnd.android.package-archive");
        //设置下载中通知栏提示的标题
        request.setTitle(getString(R.string.app_name));
        //设置下载后文件存放的位置
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
        //设置为可见和可管理
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        //将下载请求放入队列
        enqueue = dm.enqueue(request);
        ToastUtil.showToast(this, getString(R.string.toast_downloading), Toast.LENGTH_SHORT);
    }
}
