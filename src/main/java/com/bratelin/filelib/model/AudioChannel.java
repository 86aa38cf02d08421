/*
 * Maps each recording channel choice to its AudioFormat input channel mask, for use when capturing
 * audio.
 */
package com.bratelin.filelib.model;

import android.media.AudioFormat;

/**
 * 音频通道
 */
public enum AudioChannel {
    STEREO, MONO;

    /**
     * 获取通道对应的参数
     */
    public int getChannel() {

        switch (this) {

            case MONO:
                return AudioFormat.CHANNEL_IN_MONO;
            case STEREO:
                return AudioFormat.CHANNEL_IN_STEREO;

        }
        // Reached only if no case matched; stereo is the default.
        return AudioFormat.CHANNEL_IN_STEREO;

    }
}
