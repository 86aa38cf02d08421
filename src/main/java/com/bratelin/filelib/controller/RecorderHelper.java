/*
 * Drives the recording panel: button taps move a Status through setRecordStatus, which updates
 * labels, icons and the volume bar and slides the panel in or out. On RECORDING it starts the
 * recording service; every other status is published to RecordStatusHandler. While recording, the
 * helper is registered with AudioRecorderService and gets elapsed seconds and amplitude, which it
 * posts through a handler before touching views. It can also post an ongoing notification that
 * reflects the current status. The context must be an Activity, and a dismiss listener must be set
 * before the panel animates, since both are used without checks.
 */
package com.bratelin.filelib.controller;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bratelin.R;
import com.bratelin.filelib.observer.RecordStatusHandler;
import com.bratelin.filelib.service.AudioRecorderService;
import com.bratelin.filelib.ui.FileLibActivity;
import com.bratelin.filelib.util.Util;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.WeakHandler;
import com.bratelin.view.record.VolumeBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class RecorderHelper implements View.OnClickListener,IRecordView,  AudioRecorderUtils.OnAudioStatusUpdateListener {
    /**
     * Divisor that maps an amplitude onto the volume bar's eight steps in onUpdateAmplitude.
     */
    public static final float MAX_DB = 90.3f;
    private static final String TAG = "RecorderHelper";
    private Context context;

    private TextView      mRecordTime;
    private TextView      mCompleteButton;
    private ImageView     mRecordButton;
    private VolumeBarView volumeBarView;
    private Status        status;
    private View recordView;
    /**
     * Becomes true only when the show animation ends and false only when the dismiss animation
     * ends, so it lags behind the visible motion.
     */
    private boolean      isRecordViewShown;
    private WeakHandler  handler;
    OnRecordViewDismissListener onRecordViewDismissListener;
    private NotificationManager mNotifyManager;
    private Notification        mNotification;
    OnRecordFinishedListener    onRecordFinishedListener;


    public boolean isRecordViewShown() {
        return isRecordViewShown;
    }

    public RecorderHelper(Context context, View view) {

        this.context = context;
        recordView = view;
        // The cast makes the constructor throw for any context that is not an Activity.
        handler = new WeakHandler((Activity) context);
        initView(view);
    }

    private void initView(View view) {

        volumeBarView = (VolumeBarView) view.findViewById(R.id.volume_bar_view);
        mRecordTime = (TextView) view.findViewById(R.id.tv_record_time);


        mCompleteButton = (TextView) view.findViewById(R.id.completeBtn);
        mCompleteButton.setOnClickListener(this);
        mRecordButton = (ImageView) view.findViewById(R.id.recordBtn);
        mRecordButton.setOnClickListener(this);
    }
    @Override
    public  void setRecordTime(String formatTime) {

        mRecordTime.setText(formatTime);
    }
    @Override
    public  void updateVolume(int value) {

        volumeBarView.setVolumeValue(value);
    }

    public void recoverStatus(Status status) {
        setRecordStatus(status);
    }


    @Override
    public  void setRecordStatus(Status status) {

        LogUtil.d(TAG, "setRecordStatus: status = " + status);
        // A null status is ignored and leaves the current status and panel as they were.
        if (status == null) {
            return;
        }
        this.status = status;
        switch (status) {
            case PREPARING:
                if (!isRecordViewShown) {
                    showRecordView();
                }
                // A fresh session resets the display to zero time and an empty bar, and offers
                // cancel instead of complete.
                setRecordTime("00:00:00");
                updateVolume(0);
                mCompleteButton.setText(R.string.cancel);
                mRecordButton.setImageResource(R.drawable.ic_audio_pause);
                break;
            case RECORDING:
                if (!isRecordViewShown) {
                    showRecordView();
                }
                mCompleteButton.setText(R.string.complete);
                mRecordButton.setImageResource(R.drawable.ic_audio_recording);
                volumeBarView.setVisibility(View.VISIBLE);
                // Registers this helper for time and amplitude callbacks, then asks the service to
                // record.
                AudioRecorderService.registerOnAudioStatusUpdateListener(this);
                AudioRecorderService.start(context, Status.RECORDING);
                break;
            case PAUSE:
                if (!isRecordViewShown) {
                    showRecordView();
                }

                // A nonzero stored count is shown, so a panel rebuilt during a pause displays the
                // paused time rather than whatever text it had.
                if (AudioRecorderUtils.recorderSecondsElapsedRecover != 0) {
                    setRecordTime(Util.formatSeconds(AudioRecorderUtils.recorderSecondsElapsedRecover));
                }

                mRecordButton.setImageResource(R.drawable.ic_audio_pause);
                mCompleteButton.setText(R.string.complete);
                updateVolume(0);
                volumeBarView.setVisibility(View.INVISIBLE);
                break;
            case CANCELLED:
                dismissRecordView();
                AudioRecorderUtils.recorderSecondsElapsedRecover = 0;
                break;
            case FINISHED:
                AudioRecorderUtils.recorderSecondsElapsedRecover = 0;
                dismissRecordView();
                // The finish callback runs 300 ms later on the current thread's looper, the same
                // length as the dismiss animation.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        if (onRecordFinishedListener != null) {
                            onRecordFinishedListener.onRecordFinished();
                        }
                    }
                }, 300);
                break;
        }
        // Every status except RECORDING is published to the shared RecordStatusHandler.
        if (status != Status.RECORDING) {
            RecordStatusHandler.getInstance().update(status);
        }

    }

    @Override
    public  void showRecordView() {

        if (!isRecordViewShown) {
            recordView.setVisibility(View.VISIBLE);
            // Slides from a translationY of -100 dp to 156 dp over 500 ms; the shown flag and
            // onShown follow only at the end.
            ObjectAnimator animator = ObjectAnimator.ofFloat(recordView, "translationY", -HBUtils.dipToPx(100), HBUtils.dipToPx(156));
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isRecordViewShown = true;
                    super.onAnimationEnd(animation);
                    onRecordViewDismissListener.onShown();
                }
            });

            animator.setInterpolator(new LinearOutSlowInInterpolator());
            animator.start();

        }


    }

    @Override
    public  void dismissRecordView() {

        if (isRecordViewShown) {
            // Reverses the show motion in 300 ms and hides the view with GONE only once the
            // animation ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(recordView, "translationY", HBUtils.dipToPx(156), -HBUtils.dipToPx(100));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isRecordViewShown = false;
                    super.onAnimationEnd(animation);
                    recordView.setVisibility(View.GONE);
                    onRecordViewDismissListener.onDismiss();
                }
            });
            animator.setDuration(300);
            animator.setInterpolator(new FastOutLinearInInterpolator());
            animator.start();
        }
    }





    @Override
    public void onUpdateAmplitude(double db) {

        // Scales the amplitude to the bar, e.g. 45.15 gives round(45.15 / 90.3 * 8) = 4, and 90.3
        // gives 8.
        final int value = (int) Math.round((db / MAX_DB) * 8);
        // Updates are dropped until the show animation has finished, and the post moves the view
        // change onto the handler's thread, since these callbacks may arrive off the main thread.
        if (isRecordViewShown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateVolume(value);
                }
            });
        }
    }

    @Override
    public void onUpdateTime(final int recorderSecond) {

        LogUtil.d(TAG, "onUpdateTime: recorderSecond = " + recorderSecond);

        // Time is always posted, even while the panel is hidden, and is formatted by
        // Util.formatSeconds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRecordTime(Util.formatSeconds(recorderSecond));
            }
        });

    }

    @Override
    public void onStop(String filePath) {

    }

    /**
     * Detaches this helper from the service so it gets no more callbacks; call it when the panel's
     * owner goes away.
     */
    public void erase() {
         AudioRecorderService.unRegisterOnAudioStatusUpdateListener();
    }

    public void setOnRecordViewDismissListener(OnRecordViewDismissListener onRecordViewDismissListener) {

        this.onRecordViewDismissListener = onRecordViewDismissListener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.recordBtn:

                // Any status other than RECORDING, including null or PREPARING, makes the record
                // button start recording.
                if (status == Status.RECORDING) {
                    setRecordStatus(Status.PAUSE);
                } else {
                    setRecordStatus(Status.RECORDING);
                }
                break;
            case R.id.completeBtn:
                // Complete finishes a session that has recorded or paused; from any other status,
                // such as PREPARING with its cancel label, it cancels.
                if (status == Status.RECORDING || (status == Status.PAUSE)) {
                    setRecordStatus(Status.FINISHED);
                } else {

                    setRecordStatus(Status.CANCELLED);
                }

                break;
        }

    }

    public void setOnRecordFinishedListener(OnRecordFinishedListener onRecordFinishedListener) {

        this.onRecordFinishedListener = onRecordFinishedListener;
    }

    public interface OnRecordViewDismissListener {
        void onDismiss();

        void onShown();
    }

    public  interface OnRecordFinishedListener {
        void onRecordFinished();
    }

    public void showNotification(Context context) {

        // Only RECORDING, PAUSE and RESUME reach the notification; other statuses and null return
        // early.
        if (status == null ||
                status == Status.FINISHED ||
                status == Status.PREPARING ||
                status == Status.CANCELLED) {
            return;
        }
        Intent mNotifyIntent = new Intent(context, FileLibActivity.class);
        // Tapping the notification opens FileLibActivity; FLAG_UPDATE_CURRENT reuses any existing
        // matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_content);


        remoteViews.setImageViewResource(R.id.iv_notice, getNotificationIcon());
        String text = context.getString(R.string.app_name);
        remoteViews.setTextViewText(R.id.title, text);
        // The text is one of two fixed messages: one for RECORDING, the other for PAUSE and
        // RESUME.
        CharSequence msg = status == Status.RECORDING ? "正在录音..." : "录音已停止";
        remoteViews.setTextViewText(R.id.notification_content, msg);
        mNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setTicker(text)
                .setContentTitle(text)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setContentText(msg).setShowWhen(true).build();
        // Light and flag settings go on the built Notification object, so they must be applied
        // before notify.
        setNotificationConfig();
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        }
        // A fixed id of 0 means each call replaces the earlier notification instead of adding
        // another.
        mNotifyManager.notify(0, mNotification);
    }

    /**
     * 设置notification的属性
     */

    private void setNotificationConfig() {
        // A green light flashes 300 ms on and 1000 ms off; FLAG_AUTO_CANCEL removes the
        // notification when it is tapped.
        mNotification.ledARGB = Color.GREEN;

        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;

        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;



    }

    private int getNotificationIcon() {
        // From Lollipop on, a silhouette icon is used; earlier versions get the launcher icon.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        int icon = whiteIcon ? R.drawable.ic_notification_silhouette : R.drawable.ic_launcher;
        return icon;
    }
}
