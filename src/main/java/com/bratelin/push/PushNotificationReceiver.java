/*
 * Handles push broadcasts and acts only on action 10001. For that action it decodes the byte
 * payload as JSON into a PushNotification and posts a system notification. It then tells
 * PushMessageHandler to notify its listeners. Tapping the notification opens MainActivity when a
 * task of the app package is running, and WelcomeActivity otherwise; the notification data travels
 * as an extra. A static counter gives every notification its own id and PendingIntent request
 * code.
 */
package com.bratelin.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bratelin.R;
import com.bratelin.model2.PushNotification;
import com.bratelin.tools.HBDebug;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;
import com.jalsalio.sdk.JsonParser;

import java.util.List;

public class PushNotificationReceiver extends BroadcastReceiver {

    // 通知ID
    private static int notificationId = 0;

    private static final int APP_NOT_RUNNING = 0;
    private static final int APP_IS_RUNNING = 1;

    /**
     * These instance fields are set and used within a single onReceive call; they carry no state
     * between broadcasts.
     */
    private NotificationManager mNotifyManager;
    private Intent mNotifyIntent;

    private Notification mNotification;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        // A missing "action" key reads as 0, which falls into the default branch and does nothing.
        int action = data.getInt("action");
        switch (action) {

            case 10001:
                // 服务端推送过来的文本消息(payload)
                mNotifyManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                byte[] payload = data.getByteArray("payload");

                if (payload != null) {
                    // Uses the platform default charset, which is UTF-8 on Android.
                    String dataJosn = new String(payload);
                    HBDebug.d("jeff", "push data>>>" +dataJosn);
                    PushNotification notification = JsonParser.fromJson(dataJosn, PushNotification.class);
                    // showNotification accepts a null notification and falls back to the default
                    // title and empty content text.
                    showNotification(context, notification);
                    // 通知所有的页面
                    PushMessageHandler.getInstance().notifyThemAll();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 描述：推送消息
     */
    private void showNotification(Context context, PushNotification notification) {
        if (checkAppStatus(context) == APP_IS_RUNNING) {
            mNotifyIntent = new Intent(context, MainActivity.class);
            mNotifyIntent.putExtra("fromNotification", true);
        } else {
            mNotifyIntent = new Intent(context, WelcomeActivity.class);
            mNotifyIntent.putExtra("fromNotification", true);
        }

        mNotifyIntent.putExtra("notificationData", notification != null ? notification.getData() : null);
        // Using the counter as the request code keeps this PendingIntent separate from those of
        // earlier, still visible notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, mNotifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.notification_custom_content);
        mRemoteView.setImageViewResource(R.id.iv_notice, getNotificationIcon());
        //通知栏标题
        String title = context.getString(R.string.app_name) + "通知";
        if (notification != null && !TextUtils.isEmpty(notification.getTitle())) {
            title = notification.getTitle();
        }
        mRemoteView.setTextViewText(R.id.title, title);
        //通知栏内容
        if (notification != null && !TextUtils.isEmpty(notification.getContent())) {
            mRemoteView.setTextViewText(R.id.notification_content, notification.getContent());
        }

        //兼容低版本Android版本
        mNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setTicker(title)
                        // 设置通知的标题
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setContentText(notification !=null ? notification.getContent() : "")
                .setShowWhen(true)
                .build();
        // Runs after build() because it edits fields of the already built Notification object.
        setNotificationConfig();
        // The post-increment posts under the current id, so ids run 0, 1, 2 and so on, and a new
        // notification never replaces an older one within the same process.
        mNotifyManager.notify(notificationId++, mNotification);
    }
    private int getNotificationIcon() {
        // From Android 5.0 the status bar draws small icons from their alpha channel only, so a
        // silhouette drawable is used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);//android 5.0+
        return useWhiteIcon ? R.drawable.ic_notification_silhouette : R.drawable.ic_launcher;
    }

    /**
     * 设置通知的样式
     */
    private void setNotificationConfig() {
        // Opaque green LED, blinking 300 ms on and 1000 ms off, shown because FLAG_SHOW_LIGHTS is
        // set below.
        mNotification.ledARGB = 0xff00ff00;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // The notification is removed when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        // 震动模式：等待1000ms后震动500ms
        mNotification.vibrate = new long[]{1000, 500};
    }

    /**
     * 检查app的状态是否在前台运行
     */
    private int checkAppStatus(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 running tasks, and a substring match on the base activity's package
        // counts as running. A task that is only in the background therefore also selects
        // MainActivity.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().contains("com.bratelin")) {
                return APP_IS_RUNNING;
            }
        }
        return APP_NOT_RUNNING;
    }

}
