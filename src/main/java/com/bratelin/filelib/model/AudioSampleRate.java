/*
 * Lists the sample rates a recording can use. Util.getMic passes the rate in Hz to the recorder
 * configuration.
 */
package com.bratelin.filelib.model;

/**
 * 音频采样率
 */
public enum AudioSampleRate {

    HZ_44100(44100);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 获取采样率对应的参数 (Hz)
     */
    public int getSampleRate() {
        return sampleRate;
    }
}
