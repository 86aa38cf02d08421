/*
 * Receives push SDK callbacks and records the topic, alias, account, registration id and
 * accept-time window they carry; for pass-through messages it also turns the JSON payload into a
 * system notification. dealMessage drives that path: it parses the content, posts a notification
 * whose tap intent depends on whether an app task is running, tells every PushMessageHandler
 * observer, then broadcasts a space-sync event when the payload asks for one. Notification ids
 * come from a static counter, so successive messages stack instead of replacing one another.
 */
package com.bratelin.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bratelin.R;
import com.bratelin.model2.PushNotification;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.WelcomeActivity;
import com.jalsalio.sdk.JsonParser;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class PushNotificationMessageReceiver extends PushMessageReceiver {
    private String mRegId;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private NotificationManager mNotifyManager;
    private Notification mNotification;
    private Intent mNotifyIntent;

    /**
     * Shared by all receiver instances; each notification takes the current value as both its
     * notification id and its PendingIntent request code, then the value advances by one.
     */
    private static int notificationId = 0;
    private static final int APP_NOT_RUNNING = 0;
    private static final int APP_IS_RUNNING = 1;


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        dealMessage(context);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Arguments are read by position, with null when the list is absent or too short; a field
        // changes only when the result code is 0, so a failed command leaves the old value, and
        // accept-time stores its two arguments as start and end.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // Only a successful register command (result code 0) stores its first argument as the
        // registration id.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    /**
     * 对应用在前台还是后台做出不同的处理：
     * 应用在前台 点击通知栏消息直接到 MainActivity
     * 应用在后台 点击通知栏消息先到 启动页
     */

    private void dealMessage(Context context) {
        // The manager is fetched once and reused; showNotification relies on it being set before
        // it posts.
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Parsing comes first because showing, observer notification and the broadcast all read
        // the parsed object; observers run only after the notification is posted.
        PushNotification notificationData = JsonParser.fromJson(mMessage, PushNotification.class);
        showNotification(context, notificationData);
        PushMessageHandler.getInstance().notifyThemAll();
        notifyActivity(context, notificationData);
    }

    private void notifyActivity(Context context, PushNotification notificationData) {
        // Broadcasts only when the payload data exists and its type is exactly "bi_space_sync",
        // passing the space id under EXTRA_KEY_SPACE_ID to receivers registered for that action.
        if (notificationData.getData() != null) {
            if (notificationData.getData().getNotificationType() != null) {
                if (notificationData.getData().getNotificationType().equals("bi_space_sync")) {
                    Intent intent = new Intent();
                    intent.setAction("com.bratelin.dashboard.fragment.BIFragment");
                    intent.putExtra("EXTRA_KEY_SPACE_ID", notificationData.getData().getSpaceId());
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * 根据APP状态 选择相应的 意图启动Activity
     */
    private void showNotification(Context context, PushNotification notificationData) {
        // Both branches mark the intent as coming from a notification; only the target differs,
        // MainActivity when an app task is found and WelcomeActivity otherwise.
        if (checkAppStatus(context) == APP_IS_RUNNING) {
            mNotifyIntent = new Intent(context, MainActivity.class);
            mNotifyIntent.putExtra("fromNotification", true);
        } else {
            //start the first activity,when the app is not running
            mNotifyIntent = new Intent(context, WelcomeActivity.class);
            mNotifyIntent.putExtra("fromNotification", true);
        }
        // The payload's data object travels as an extra for the target activity to read.
        mNotifyIntent.putExtra("notificationData", notificationData.getData());

        // The notification ID serves as request code, so each notification keeps its own
        // PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                mNotifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_custom_content);
        views.setImageViewResource(R.id.iv_notice, getNotificationIcon());
        // Without a payload title the text falls back to the app name followed by "通知"; the same
        // text serves as ticker, content title and custom-view title.
        String ticker = context.getString(R.string.app_name) + "通知";

        if (notificationData != null && !TextUtils.isEmpty(notificationData.getTitle())) {
            ticker = notificationData.getTitle();
        }
        views.setTextViewText(R.id.title, ticker);

        if (notificationData != null && !TextUtils.isEmpty(notificationData.getContent())) {
            views.setTextViewText(R.id.notification_content, notificationData.getContent());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentIntent(pendingIntent)
                .setContentText(notificationData != null ? notificationData.getContent() : "")
                .setShowWhen(true);

        // setNotificationConfig edits the built Notification through this field, so it must run
        // after build and before notify.
        mNotification = builder.build();
        setNotificationConfig();
        // Post-increment: the id used here equals the request code above, and the next message
        // gets one more, e.g. 0 then 1.
        mNotifyManager.notify(notificationId++, mNotification);
    }

    /**
     * 返回值是 1 代表 app在前台运行
     */
    private int checkAppStatus(Context context) {
        final ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are checked. A match is any base activity whose package
        // contains "com.bratelin".
        final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.
                getRunningTasks(100);
        // Any listed task whose base activity package contains the string counts, whether or not
        // it is in front, and the loop returns at the first hit.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : recentTasks) {
            if (runningTaskInfo.baseActivity.getPackageName().contains("com.bratelin")) {
                return APP_IS_RUNNING;
            }
        }
        return APP_NOT_RUNNING;
    }

    private int getNotificationIcon() {
        // From API 21 (Lollipop) on the silhouette drawable is used; older versions get the
        // launcher icon.
        boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_notification_silhouette : R.drawable.ic_launcher;
    }

    private void setNotificationConfig() {
        // The LED blinks green, 300 ms on and 1000 ms off; flags and defaults are OR-ed in so bits
        // set by the builder stay, and auto-cancel removes the notification once tapped.
        mNotification.ledARGB = Color.GREEN;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.defaults |= Notification.DEFAULT_SOUND;

        // 震动必须设置权限 android.Manifest.permission.VIBRATE
        mNotification.vibrate = new long[]{1000, 500};
    }

}
