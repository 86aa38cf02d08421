/*
 * Wraps DownloadManager as a shared singleton that reports progress, completion and failure to
 * per-request observers. enqueue stores each request in a static map keyed by its download id.
 * When the map goes from empty to one entry, a ContentObserver is registered on the downloads
 * provider, and it is unregistered again when the map empties. On each change the observer takes
 * the download id from the URI, queries its status, and calls the observer directly or posts the
 * call to the request's Handler. Successful and failed downloads are removed from the map.
 * getInstance(Context) must run before the no-argument getInstance.
 */
package com.bratelin.tools;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.bratelin.tools.im.DownloadObserver;

import java.util.HashMap;

public class DownloadTool {

    /**
     * Maps DownloadManager ids to their requests. Its size decides whether the content observer is
     * registered, and every access locks on the map itself.
     */
    private static HashMap<Long, DownloadBean> mObserverMap = new HashMap<Long, DownloadBean>();
    /**
     * Shared with DownloadToolNotification. If DownloadTool.getInstance runs first, that
     * subclass's getInstance fails with ClassCastException on its cast.
     */
    protected static DownloadTool mDownloadTool;
    /**
     * Registered with notifyForDescendants set to true, so changes to single downloads arrive as
     * this URI with the download id appended.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private static ContentResolver mContentResolver;
    private static DownloadChangeObserver mContentProviderbserver;

    protected DownloadManager mDownloadManager;

    protected DownloadTool(Context context) {
        mDownloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        mContentResolver = context.getContentResolver();
    }

    public static DownloadTool getInstance(Context context) {
        // Only the first call's context is used; later callers get the existing instance whatever
        // they pass.
        if(mDownloadTool == null) {
            mDownloadTool = new DownloadTool(context);
        }
        return mDownloadTool;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    protected DownloadTool getInstance() {
        return mDownloadTool;
    }

    public void enqueue(DownloadRequest downloadRequest) {
        // downloadManager returns a id
        long downloadId = mDownloadManager.enqueue(downloadRequest);
        DownloadBean bean = new DownloadBean(downloadId, downloadRequest.uri, downloadRequest.handler, downloadRequest.downloadObserver);
        // The id exists only after enqueue returns, so the bean is recorded after the request is
        // already queued.
        pushRequestMap(downloadId, bean);
    }

    /**
     * push download request to the map and register observer for first
     */
    private void pushRequestMap(long id, DownloadBean bean) {
        synchronized (mObserverMap) {
            if(mObserverMap.size() == 0) {
                // The null handler makes onChange run on the thread delivering the notification.
                // Requests can therefore supply a Handler to receive their callbacks on their own
                // thread.
                mContentProviderbserver = new DownloadChangeObserver(null);
                mContentResolver.registerContentObserver(CONTENT_URI,true, mContentProviderbserver);
            }

            mObserverMap.put(id, bean);
        }
    }

    /**
     * remove the request and unregister the observer when the queue is empty
     */
    private DownloadBean popRequestMap(long id) {
        synchronized (mObserverMap) {
            // Returns null when the id is not in the map.
            DownloadBean beanTemp = mObserverMap.remove(id);

            // no download in queue ,and stop the observer
            if(mObserverMap.size() == 0) {
                mContentResolver.unregisterContentObserver(mContentProviderbserver);
            }

            return beanTemp;
        }
    }

    private void queryDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // The row values are copied into locals so the cursor can be closed before any observer
        // code runs.
        Cursor c = mDownloadManager.query(query);
        if(c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int columnTitle = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int columnSize = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadSizeColumnIndex=c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String title = c.getString(columnTitle);
            int size = c.getInt(columnSize);
            int downloadSize =c.getInt(downloadSizeColumnIndex);
            int reason = c.getInt(columnReason);

            if(!c.isClosed())
                c.close();

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(title).append("\n");
            sBuilder.append("Downloaded ").append(downloadSize).append(" / ").append(size);

            DownloadBean bean;
            synchronized (mObserverMap) {
                bean = mObserverMap.get(id);
            }
            // Changes for downloads not enqueued through this tool, or already removed, find no
            // bean and are ignored.
            if(bean == null) {
                return;
            }

            switch(status) {
                // Paused, pending and running all count as progress. Observers receive the bytes
                // downloaded so far, such as 512 of 2048, not a percentage.
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    if(bean.getObserver() != null) {
                        if(bean.handler == null) {
                            bean.getObserver().downloadChange(downloadSize);
                        } else {
                            bean.handler.post(new NotificationRunable(downloadSize, bean.getObserver()));
                        }
                    }
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    // Removing the entry first means later notifications for this id are ignored;
                    // if it was the last entry, the content observer is unregistered.
                    DownloadBean beanTemp = popRequestMap(id); // remove the request
                    if(beanTemp.getObserver() != null) {
                        if(bean.handler == null) {
                            beanTemp.getObserver().downloadCompleted(Uri.parse(filePath));
                        } else {
                            bean.handler.post(new NotificationRunable(Uri.parse(filePath), bean.getObserver()));
                        }
                    }
                    break;

                case DownloadManager.STATUS_FAILED:
                    popRequestMap(id); // remove the request
                    if(bean.getObserver() != null) {
                        if(bean.handler == null) {
                            // Observers receive a new Exception without a message; the reason code
                            // read above is not passed to them.
                            bean.getObserver().downloadError(new Exception());
                        } else {
                            bean.handler.post(new NotificationRunable(new Exception(), bean.getObserver()));
                        }
                    }
                    break;
            }
        }
        // Covers the case where moveToFirst found no row, so the branch above never closed the
        // cursor.
        if(c != null && !c.isClosed())
            c.close();
    }

    /**
     * Selects which DownloadObserver method NotificationRunable.run calls.
     */
    enum NotificationType {
        PROGRESS, ERROR, COMPLETED
    }

    /**
     * description: 文件下载
     */
    public static class DownloadRequest extends DownloadManager.Request {

        private DownloadObserver downloadObserver;
        private Handler handler;
        private Uri uri;

        public DownloadRequest(Uri uri) {
            super(uri);
            this.uri = uri;
        }

        public DownloadRequest(String url) {
            this(Uri.parse(url));
        }

        public DownloadRequest setDownloadObserver(DownloadObserver observer) {
            downloadObserver = observer;
            return this;
        }

        /**
         * With a handler set, callbacks are posted to its thread; without one, they run on the
         * observer's notification thread.
         */
        public DownloadRequest setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }
    }

    /**
     * description: 下载对象<br>
     */
    class DownloadBean {

        private long id;
        private DownloadObserver observer;
        private Uri uri;
        private Handler handler;

        public DownloadBean(long id, Uri uri, Handler handler, DownloadObserver observer) {
            this.id = id;
            this.uri = uri;
            this.handler = handler;
            this.observer = observer;
        }

        /**
         * The id stays 0 until setId is called.
         */
        public DownloadBean(Uri uri, Handler handler, DownloadObserver observer) {
            this(0, uri, handler, observer);
        }

        public Handler getHandler() {
            return handler;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public DownloadObserver getObserver() {
            return observer;
        }

        public void setObserver(DownloadObserver observer) {
            this.observer = observer;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

    }

    /**
     * description: 用于通知消息的回调<br>
     */
    class NotificationRunable implements Runnable {

        private Uri uri;
        private DownloadObserver observer;
        private NotificationType type;
        private int progress;
        private Exception e;
        private Uri localUri;

        public NotificationRunable(Exception e, DownloadObserver observer) {
            this(null, 0, observer, e, NotificationType.ERROR);
        }

        public NotificationRunable(int progress, DownloadObserver observer) {
            this(null, progress, observer, null, NotificationType.PROGRESS);
        }

        public NotificationRunable(Uri uri, DownloadObserver observer) {
            this(uri, 0, observer, null, NotificationType.COMPLETED);
        }

        private NotificationRunable(Uri uri, int progress, DownloadObserver observer, Exception e, NotificationType type) {
            this.uri = uri;
            this.observer = observer;
            this.type = type;
            this.progress = progress;
            this.e = e;
        }

        @Override
        public void run() {
            if(observer == null)
                return;
            switch(type) {
                case COMPLETED:
                    observer.downloadCompleted(uri);
                    break;

                case PROGRESS:
                    observer.downloadChange(progress);
                    break;

                case ERROR:
                    observer.downloadError(e);
                    break;
            }
        }
    }

    /**
     * description: 下载管理器监听数据变化
     */
    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String segment = uri.getLastPathSegment();
            // Only a numeric last segment names a single download: ".../my_downloads/42" yields
            // 42, while a change to the base URI ends in "my_downloads" and is skipped.
            if(!selfChange && segment != null && segment.matches("\\d+")) {
                // The int value widens to long when passed to queryDownloadStatus.
                int downloadId = Integer.valueOf(segment);
                queryDownloadStatus(downloadId);
            }
        }
    }
}
