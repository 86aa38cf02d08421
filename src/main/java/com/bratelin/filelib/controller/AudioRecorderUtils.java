/*
 * Records microphone audio to a WAV file in pausable segments and plays the result back, reporting
 * elapsed seconds and per-chunk amplitude to one listener. resumeRecording builds the recorder on
 * demand and starts a one-second timer, pauseRecording halts both and stores the count, and
 * stopRecording tears everything down. Two static fields keep the file path and elapsed seconds
 * beyond the life of one instance. A new instance that resumes before stopRecording is called
 * therefore continues the same file and count.
 */
package com.bratelin.filelib.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.bratelin.config.Config;
import com.bratelin.filelib.model.AudioChannel;
import com.bratelin.filelib.model.AudioSampleRate;
import com.bratelin.filelib.model.AudioSource;
import com.bratelin.filelib.util.Util;
import com.bratelin.tools.FileUtils;
import com.bratelin.tools.HBUtils;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.WeakHandler;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import omrecorder.AudioChunk;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

public class AudioRecorderUtils implements PullTransport.OnAudioChunkPulledListener {
    private static final String TAG = "AudioRecorderUtils";
    private Context context;
    private Recorder recorder;
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_44100;
    private String filePath;
    private Timer timer;
    private MediaPlayer player;
    private boolean isRecording;
    private int recorderSecondsElapsed;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    private WeakHandler handler;
    private int playerSecondsElapsed;
    /**
     * Shared across instances; holds the last elapsed count so startTimer can resume counting and
     * the UI can show the paused time. Zero means nothing to restore.
     */
    public static int recorderSecondsElapsedRecover = 0;
    /**
     * Path of the file in progress; null or empty makes the next resumeRecording create a new
     * timestamped file.
     */
    public static String savedRecordPath;

    public AudioRecorderUtils(Context context) {
    }



    public void toggleRecording() {
        LogUtil.d(TAG, "toggleRecording: ");
        if (!isRecording) {
            resumeRecording();
        } else {
            pauseRecording();
        }
    }

    /**
     * Ends any recording first, then replaces any previous player and plays filePath; failures are
     * only printed.
     */
    public void startPlaying() {
        try {
            stopRecording();
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            playerSecondsElapsed = 0;
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeRecording() {
        LogUtil.d(TAG, "resumeRecording: ");
        isRecording = true;

        // The recorder exists only between a resume and a stop, so null means a new session or a
        // new instance; either way it writes to savedRecordPath, which is created first when
        // empty.
        if (recorder == null) {
            if (TextUtils.isEmpty(savedRecordPath)) {
                filePath =
                        Config.SDCARD_FILE_LIB_PATH + "录音" + HBUtils.getRightNowTime("yyyyMMdd-HHmmss") + ".wav";
                savedRecordPath = filePath;
            }
            filePath = savedRecordPath;
            LogUtil.d(TAG, "resumeRecording: savedRecordPath=" + savedRecordPath);
            recorder = OmRecorder.wav(
                    new PullTransport.Default(Util.getMic(source, channel, sampleRate), this),
                    new File(savedRecordPath));
        }

        // Runs both for the first start and for later resumes of the same recorder.
        recorder.resumeRecording();
        startTimer();
    }

    public void stopPlaying() {
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        stopTimer();  //停止定时器
    }

    public void stopRecording() {
        LogUtil.d(TAG, "stopRecording: ");
        // Clears both counters and the saved path, so the next resumeRecording starts a new file
        // from zero.
        isRecording = false;
        recorderSecondsElapsed = 0;
        recorderSecondsElapsedRecover = 0;
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
        stopTimer();  //停止定时器
        savedRecordPath = null;
    }

    /**
     * 启动定时器
     */
    public void startTimer() {
        stopTimer();
        // A stored count replaces the instance field, e.g. resuming after a pause at 12 s
        // continues from 12; the first tick runs with no delay, so the count becomes 13 straight
        // away.
        if (recorderSecondsElapsedRecover != 0) {
            recorderSecondsElapsed = recorderSecondsElapsedRecover;
        }

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 1000);
    }

    /**
     * 停止定时器
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 更新定时器的时间
     */
    public void updateTimer() {

        LogUtil.d(TAG, "updateTimer: --1");
        // Runs on the Timer thread, so listeners get onUpdateTime off the main thread; ticks while
        // not recording change nothing.
        if (isRecording) {
            ++recorderSecondsElapsed;
            recorderSecondsElapsedRecover = recorderSecondsElapsed;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onUpdateTime(recorderSecondsElapsed);
                LogUtil.d(TAG, "updateTimer: --2");
            }
        }
    }

    public void pauseRecording() {
        LogUtil.d(TAG, "pauseRecording: ");
        isRecording = false;
        if (recorder != null) {
            recorder.pauseRecording();
        }
        stopTimer();
        // Keeps the count so a later startTimer, even on a new instance, resumes from it.
        recorderSecondsElapsedRecover = recorderSecondsElapsed;
    }


    private boolean isPlaying() {
        try {
            return (player != null && player.isPlaying() && !isRecording);
        } catch (Exception e) {

        }
        return false;
    }


    @Override
    public void onAudioChunkPulled(AudioChunk audioChunk) {
        // Reports zero while paused or stopped, so the volume display drops to rest.
        float amplitude = isRecording ? (float) audioChunk.maxAmplitude() : 0f;
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdateAmplitude(amplitude);
        }
    }

    public void cancelRecording() {
        LogUtil.d(TAG, "cancelRecording: ");
        // The file is deleted before stopRecording because that call clears savedRecordPath.
        FileUtils.deleteFile(savedRecordPath);
        stopRecording();
    }


    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }




    public interface OnAudioStatusUpdateListener {
        void onUpdateTime(int recorderSecond);

        void onUpdateAmplitude(double volume);

        void onStop(String filePath);
    }
}
