/*
 * Keeps an HTML "Market" bundle unpacked on external storage and updates it from the server.
 * prepareCopyAssetToSDCard seeds it from the bundled Market.zip asset. Each onStartCommand instead
 * runs checkMarketVersion, which compares the stored version with the server and either downloads
 * a newer zip to a temp file, re-downloads the last URL, or falls back to the asset. A successful
 * download replaces the unpacked folder and then saves the new version code and URL to the global
 * settings. Progress is reported to one static OnMarketDownLoadListener.
 */
package com.bratelin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bratelin.base.App;
import com.bratelin.base.HBException;
import com.bratelin.base.BratelinGlobalSettings;
import com.bratelin.cache.ErrorListener;
import com.bratelin.cache.Bratelin;
import com.bratelin.cache.helper.NetDataLoaderCallback;
import com.bratelin.config.Config;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.LogUtil;
import com.jalsalio.sdk.domain.MarketVersion;

import bratelin.api.network.DownloadManager;
import bratelin.api.network.HBDownloadHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MarketDownloadService extends IntentService {
    private static final String TAG = "MarketDownloadService";

    /**
     * The folder name doubles as the zip base name, giving "Market.zip" for the asset and
     * "MarketNew.zip" for downloads.
     */
    public static final String DEFAULT_MARKET_NAME = "Market";
    public static final String DOWNLOAD_FILE_NAME = DEFAULT_MARKET_NAME + ".zip";
    private static final String DOWNLOAD_TEMP_FILE_NAME = DEFAULT_MARKET_NAME + "New" + ".zip";

    public final static String DESTINATION_PATH = Config.SDCARD_DOWNLOAD_MARKET_PATH;  // market download local path on sd card
    public final static String MARKET_FILE_LOCAL_PATH = "//mnt/sdcard/" +
            Config.MARKET_DOWNLOAD_ROOT_NAME + "/html/" + DEFAULT_MARKET_NAME + "/index.html";

    private static OnMarketDownLoadListener monMarketDownLoadListener;


    public MarketDownloadService() {
        super("MarketDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate: ");
    }


    public static boolean isMarketFileExist() {
        // The path is joined by plain concatenation, so DESTINATION_PATH must end with a
        // separator.
        return FileUtils.fileIsExists(DESTINATION_PATH + DEFAULT_MARKET_NAME + "/index.html");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand: ");
        // onStartCommand is overridden without calling super, so the IntentService queue and
        // onHandleIntent are bypassed, and every start runs a fresh version check.
        if (monMarketDownLoadListener != null) {
            monMarketDownLoadListener.onDownloadStart();
        }
        //进行版本更新检查
        checkMarketVersion();
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Once the IS_NEW_MARKET flag is set, the asset is copied unconditionally and the flag is
     * cleared, so later calls copy only when index.html is missing.
     */
    public static void prepareCopyAssetToSDCard(Context context) {
        BratelinGlobalSettings.BooleanPreference is_new_market = App.getInstance().getGlobalSettings().IS_NEW_MARKET;
        if (is_new_market.getValue()) {
            LogUtil.d(TAG, "【 New Market Use ! 】");
            copyAssetMarketHtmlToSDCard(context, DESTINATION_PATH);
            is_new_market.setValue(false);
        } else {
            if (!isMarketFileExist()) {
                copyAssetMarketHtmlToSDCard(context, DESTINATION_PATH);
            }
        }
    }

    /**
     * Clears and recreates the market directory, copies the asset zip into dest_path and unpacks
     * it into the "Market" folder. An IOException is logged and swallowed, which skips the unpack.
     */
    public static void copyAssetMarketHtmlToSDCard(Context context, String dest_path) {
        LogUtil.d(TAG, "start copy Market Html to SDCard");
        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            // The directory that is cleared is always the configured market path, whatever
            // dest_path is passed. The two only coincide when called with DESTINATION_PATH.
            FileUtils.clearDirectory(new File(Config.SDCARD_DOWNLOAD_MARKET_PATH));
            FileUtils.createPath(Config.SDCARD_DOWNLOAD_MARKET_PATH);
            myOutput = new FileOutputStream(dest_path + "/" + DOWNLOAD_FILE_NAME);
            myInput = context.getAssets().open(DOWNLOAD_FILE_NAME);
            byte[] buffer = new byte[1024];
            // The copy is done in 1024-byte chunks, and the loop ends when read returns -1 at end
            // of stream.
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
            LogUtil.d(TAG, "copyAssetMarketHtmlToSDCard finished !");
            // Unpacking happens only after both streams are closed, so the zip is complete on
            // disk.
            FileUtils.unpackZip(dest_path, DOWNLOAD_FILE_NAME, DEFAULT_MARKET_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "copyAssetMarketHtmlToSDCard: " + e.getMessage());
        } finally {
            // The finally block closes the streams when an exception skipped the normal closes,
            // and on the normal path it closes them a second time.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 启动服务 下载market文件
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // No extras are needed, because the service reads everything it uses from the global
        // settings.
        Intent starter = new Intent(context, MarketDownloadService.class);
        context.startService(starter);
    }


    /**
     * 检查最新的Market版本
     */
    private void checkMarketVersion() {
        LogUtil.d(TAG, "checkMarketVersion");
        // The local version code and last download URL come from settings that download writes
        // after a successful unpack.
        final int marketVersionCode = App.getInstance().getGlobalSettings().MARKET_VERSION.getValue();
        LogUtil.d(TAG, "local market version  = " + marketVersionCode);
        final String lastestUrl = App.getInstance().getGlobalSettings().LASTEST_MARKET_DOWN_URL.getValue();
        Bratelin.upgradeHelper.getMarketUpdate(marketVersionCode,
                new NetDataLoaderCallback<MarketVersion>() {
                    @Override
                    public void onLoadDataFinished(MarketVersion version) {
                        LogUtil.d(TAG, "onLoadDataFinished: version = " + version);
                        // A null result is taken as "no newer version". Files are then restored
                        // only if index.html is missing, from the asset when no URL was ever
                        // stored, otherwise by re-downloading the last URL at the current version
                        // code.
                        if (version == null) {
                            LogUtil.d(TAG, "New version not found  ");
                            if (!isMarketFileExist()) {
                                if (TextUtils.isEmpty(lastestUrl)) {
                                    copyAssetMarketHtmlToSDCard(getApplicationContext(), DESTINATION_PATH);
                                } else {
                                    download(lastestUrl, marketVersionCode);
                                }
                            }
                        } else if (version.getVersion_code() > marketVersionCode) {
                            // For example, with local version 3 and a server version of 5, version
                            // 5 is downloaded and 5 is stored on success. An equal or lower server
                            // version does nothing and sends no listener callback.
                            LogUtil.d(TAG, "#Got new version : versionCode = " + version.getVersion_code());
                            download(version.getDownload_url(), version.getVersion_code());
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorOccured(HBException hbException) {
                        // The listener hears an error, but the service keeps running, since
                        // START_STICKY was returned and nothing here stops it.
                        LogUtil.d(TAG, "onErrorOccured: e=" + hbException.getMessage());
                        if (monMarketDownLoadListener != null) {
                            monMarketDownLoadListener.onDownloadError();
                        }
                    }
                });
    }

    /**
     * 下载Market
     *
     * @param url 下载地址
     */
    private void download(final String url, final int versionCode) {
        // An empty URL returns without downloading and without notifying the listener.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, "-----------------------------");
            LogUtil.d(TAG, "# Prepare downloading... ");
            LogUtil.d(TAG, "# Delete File before download");
            LogUtil.d(TAG, "# Create Temp File Path : " + Config.SDCARD_DOWNLOAD_MARKET_PATH + DOWNLOAD_TEMP_FILE_NAME);
            FileUtils.createPath(Config.SDCARD_DOWNLOAD_MARKET_PATH);
            LogUtil.d(TAG, "# Start to Downloading : url = " + url);
            // The download goes to a temp name, so the current Market.zip and unpacked folder stay
            // intact until the download succeeds.
            String temp_file_path = DESTINATION_PATH + DOWNLOAD_TEMP_FILE_NAME;
            DownloadManager.sharedLoadTaskManager()
                    .addTask(
                            url,
                            temp_file_path,
                            new HBDownloadHttpClient.OnDownloadListener() {
                                @Override
                                public void downloadSucceed(String identification, String path) {
                                    LogUtil.d(TAG, "# downloadSucceed:path= " + path);
                                    // The old unpacked folder and Market.zip are removed first,
                                    // then the temp zip is unpacked into the Market folder.
                                    FileUtils.clearDirectory(new File(DESTINATION_PATH + DEFAULT_MARKET_NAME + "/"));
                                    FileUtils.deleteFile(DESTINATION_PATH + DOWNLOAD_FILE_NAME);
                                    FileUtils.unpackZip(DESTINATION_PATH, DOWNLOAD_TEMP_FILE_NAME, DEFAULT_MARKET_NAME);
                                    LogUtil.d(TAG, "# Unpack Zip File Ok ! ");
                                    if (monMarketDownLoadListener != null) {
                                        monMarketDownLoadListener.onDownloadFinished();
                                    }
                                    // The version and URL are saved only after unpacking, so a
                                    // failed download leaves the old version code and the next
                                    // check tries again.
                                    App.getInstance().getGlobalSettings().MARKET_VERSION.setValue(versionCode);
                                    App.getInstance().getGlobalSettings().LASTEST_MARKET_DOWN_URL.setValue(url);
                                }

                                @Override
                                public void onProgress(int byteWrite, int dataLength) {
                                }

                                @Override
                                public void downloadFileError(Exception e, String identification) {
                                    // On failure nothing is deleted or saved, so the previous
                                    // files and settings remain.
                                    LogUtil.d(TAG, "downloadFileError:e = " + e.getMessage());
                                    if (monMarketDownLoadListener != null) {
                                        monMarketDownLoadListener.onDownloadError();
                                    }
                                }
                            }
                    );
        }
    }


    /**
     * 自动升级完成后的回调
     */
    public interface OnMarketDownLoadListener {
        void onDownloadStart();

        void onDownloadFinished();

        void onDownloadError();
    }

    /**
     * Never reached for started intents, because onStartCommand does not call super.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Holds a single static listener, and each call replaces the previous one, while passing null
     * stops all notifications.
     */
    public static void registerDownLoadListener(OnMarketDownLoadListener onMarketDownLoadListener) {
        monMarketDownLoadListener = onMarketDownLoadListener;
    }

    /**
     * 结束Service
     *
     * @param context 上下文
     */
    public static void stop(Context context) {
        // Stopping does not cancel a task already added to the download manager, so its callbacks
        // can still fire afterwards.
        context.stopService(new Intent(context, MarketDownloadService.class));
    }
}
