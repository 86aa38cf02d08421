/*
 * Runs audio recording in a background service driven by status values. A status arrives either in
 * the start intent sent by start, or from RecordStatusHandler.update, because the service stays
 * registered as an observer while it is alive. Both paths end in onRecordStatusChanged, which
 * resumes, pauses, stops or cancels the recording and records the outcome in currentStatus. The
 * recorder and the progress listener are static, so a listener registered before the service
 * exists is applied in onStartCommand.
 */
package com.bratelin.filelib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bratelin.filelib.controller.AudioRecorderUtils;
import com.bratelin.filelib.controller.Status;
import com.bratelin.filelib.observer.RecordStatusHandler;
import com.bratelin.filelib.observer.RecordStatusObserver;
import com.bratelin.tools.LogUtil;

/**
 * 录音后台服务
 */
public class AudioRecorderService extends Service implements RecordStatusObserver {


    private static final String TAG = "AudioRecorderService";
    private static final String EXTRA_KEY_STATUS = "EXTRA_KEY_STATUS";
    /**
     * Static so that the static listener methods can reach it. It is created in onCreate only when
     * absent and cleared in onDestroy.
     */
    private static AudioRecorderUtils mAudioRecorderUtils;

    /**
     * Volatile so other threads read the latest value. It is null while idle, holds RECORDING or
     * PAUSE while active, and is reset to null on FINISHED or CANCELLED.
     */
    public static volatile Status currentStatus = null;


    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d(TAG, "onCreate: ");
        // From here until onDestroy, statuses sent through RecordStatusHandler.update reach this
        // service as well as those in start intents.
        RecordStatusHandler.getInstance().registerObserver(this);

        if (mAudioRecorderUtils == null) {
            mAudioRecorderUtils = new AudioRecorderUtils(this);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand: ");
        // The system may deliver a null intent; status then stays null and onRecordStatusChanged
        // takes no action.
        Status status = null;
        if (intent != null) {
            status = (Status) (intent.getSerializableExtra(EXTRA_KEY_STATUS));
            LogUtil.d(TAG, "onStartCommand: status = " + status);
        }

        LogUtil.d(TAG, "onStartCommand: listener=" + listener);

        // Applies the stored listener again on every start, covering a listener that was
        // registered before the recorder existed.
        mAudioRecorderUtils.setOnAudioStatusUpdateListener(listener);


        onRecordStatusChanged(status);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service supports starting only; any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Places the status in the extra that onStartCommand reads. If the service is already running,
     * this only delivers a new command to it.
     */
    public static void start(Context context, Status status) {
        Intent starter = new Intent(context, AudioRecorderService.class);
        starter.putExtra(EXTRA_KEY_STATUS, status);
        context.startService(starter);
    }

    @Override
    public void onRecordStatusChanged(Status status) {
        LogUtil.d(TAG, "onRecordStatusChanged: status = " + status);
        // RECORDING and PAUSE keep the service running and set currentStatus. FINISHED and
        // CANCELLED end the recording, ask the service to stop and reset currentStatus; any other
        // value does nothing.
        if (status != null) {
            switch (status) {
                case RECORDING:
                    mAudioRecorderUtils.resumeRecording();
                    currentStatus = status;
                    break;
                case FINISHED:
                    mAudioRecorderUtils.stopRecording();
                    // stopSelf only requests the stop and onDestroy runs later, so currentStatus
                    // is cleared right away here.
                    stopSelf();
                    currentStatus = null;
                    break;
                case CANCELLED:
                    mAudioRecorderUtils.cancelRecording();
                    stopSelf();
                    currentStatus = null;
                    break;
                case PAUSE:
                    mAudioRecorderUtils.pauseRecording();
                    currentStatus = status;
                    break;
                default:

                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        RecordStatusHandler.getInstance().ungisterObserver(this);

        LogUtil.d(TAG, "onDestroy: ");
        // Clearing the static fields drops both references and lets the next onCreate build a new
        // recorder.
        mAudioRecorderUtils = null;
        listener = null;
    }

    private static AudioRecorderUtils.OnAudioStatusUpdateListener listener;


    /**
     * Stores the listener statically and, if the recorder already exists, applies it at once;
     * otherwise onStartCommand applies it later.
     */
    public static void registerOnAudioStatusUpdateListener(AudioRecorderUtils.OnAudioStatusUpdateListener listener) {

        AudioRecorderService.listener = listener;
        LogUtil.d(TAG, "registerOnAudioStatusUpdateListener: listener = " + listener);
        if (mAudioRecorderUtils != null) {
            mAudioRecorderUtils.setOnAudioStatusUpdateListener(listener);
        }
    }

    public static void unRegisterOnAudioStatusUpdateListener() {


        // Also detaches the listener from a live recorder, so no further updates are delivered to
        // it.
        listener = null;
        if (mAudioRecorderUtils != null) {
            mAudioRecorderUtils.setOnAudioStatusUpdateListener(null);
        }
    }
}
