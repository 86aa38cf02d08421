/*
 * Maps each recording source choice to the matching MediaRecorder audio source constant used for
 * capture.
 */
package com.bratelin.filelib.model;

/**
 * 音频录制源
 */
public enum AudioSource {

    MIC, CAMCORDER;

    /**
     * 获取音频录制源对应的参数
     */
    public int getSource() {

        switch (this) {
            case MIC:
                return android.media.MediaRecorder.AudioSource.MIC;
            case CAMCORDER:
                return android.media.MediaRecorder.AudioSource.CAMCORDER;
        }

        // Reached only if no case matched; the microphone is the default.
        return android.media.MediaRecorder.AudioSource.MIC;

    }
}
