/*
 * Extends the shared download singleton to handle notification attachments and acts as its own
 * download observer. The notification data must be a LinkedTreeMap, the map type Gson produces for
 * untyped JSON objects, holding "file_link" and "file_name". If the file already exists under
 * Config.SDCARD_PATH_APK, it is opened by its extension; otherwise it is queued for download into
 * Config.SDCARD_DOWNLOAD_FILE_PATH. Completion is reported with a toast.
 */
package com.bratelin.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.internal.LinkedTreeMap;
import com.bratelin.config.Config;
import com.bratelin.model2.Notification;
import com.bratelin.tools.im.DownloadObserver;
import com.bratelin.view.HBToast;

import java.io.File;
import java.io.IOException;

public class DownloadToolNotification extends DownloadTool implements DownloadObserver {

    private Notification mNotification;

    private DownloadToolNotification(Context context) {
        super(context);
    }

    public static DownloadToolNotification getInstance(Context context) {
        if(mDownloadTool == null) {
            // Creates the subclass only if no instance exists yet; otherwise the existing base
            // instance is cast.
            mDownloadTool = new DownloadToolNotification(context);
        }
        return (DownloadToolNotification) mDownloadTool;
    }

    public void downloadOrOpen(Notification notification) {
        mNotification = notification;
        if(mNotification == null) {
            throw new NullPointerException("Notification is null");
        }
        Object objData = notification.getData();
        // Data of any other type, or null, is ignored without a message.
        if(objData != null && (objData instanceof LinkedTreeMap)) {

            LinkedTreeMap<String, Object> dataMap = (LinkedTreeMap<String, Object>) objData;

            Object fileLinke = dataMap.get("file_link");
            Object fileName = dataMap.get("file_name");

            if(fileName == null || fileLinke == null) {
                return;
            }

            // The name must resolve inside both directories: "report.xls" passes, while "../x.apk"
            // escapes both and is rejected.
            if(!isInsideDir(Config.SDCARD_PATH_APK, fileName.toString())
                    || !isInsideDir(Config.SDCARD_DOWNLOAD_FILE_PATH, fileName.toString())) {
                return;
            }

            DownloadRequest downloadRequest = new DownloadRequest(fileLinke.toString());
            if(fileName == null) {
                fileName = String.valueOf(notification.getNotificationId()) + ".xls";
            } else {
                downloadRequest.setTitle(fileName.toString());
            }

            File apkFile = new File(Config.SDCARD_PATH_APK + fileName.toString());
            if (apkFile.exists() && apkFile.isFile()) {
                String typeName = fileName.toString();
                // Takes the text after the last dot, so "report.xls" gives "xls", and a name
                // without a dot is returned whole.
                typeName = typeName.substring(typeName.lastIndexOf(".") + 1, typeName.length());
                AndroidOpenFileUtil.openFile(apkFile, typeName);
            } else {
                // Binds callbacks to the calling thread's Looper, so downloadOrOpen must run on a
                // thread that has one, or this constructor throws.
                Handler handler = new Handler();
                downloadRequest.setHandler(handler)
                        .setDownloadObserver(this)
                        .setAllowedOverRoaming(true)
                        .setDestinationUri(null)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Config.SDCARD_DOWNLOAD_FILE_PATH, fileName.toString())
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                enqueue(downloadRequest);
            }
        }
    }

    private static boolean isInsideDir(String baseDir, String name) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Canonical paths resolve ".." and symbolic links. Adding the separator stops "/a/bc"
            // from matching base "/a/b" and rejects a name that resolves to the base itself. An
            // IOException counts as outside.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void downloadChange(int downloadSize) {

    }

    @Override
    public void downloadError(Exception e) {

    }

    @Override
    public void downloadCompleted(Uri localUri) {
        // The last path segment of the local URI is the saved file name.
        HBToast.showToast("文件下载完成：" +localUri.getLastPathSegment());
    }
}
