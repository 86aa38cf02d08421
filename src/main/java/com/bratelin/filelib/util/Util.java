package com.bratelin.filelib.util;

import android.media.AudioFormat;

import com.bratelin.filelib.model.AudioChannel;
import com.bratelin.filelib.model.AudioSampleRate;
import com.bratelin.filelib.model.AudioSource;

import java.util.Locale;

import omrecorder.AudioRecordConfig;
import omrecorder.PullableSource;

/**
 * Recording helpers: the microphone source of a recording and the shown recording time.
 */
public class Util {

    private Util() {
    }

    /**
     * A 16-bit PCM source for the given input, channels and sample rate.
     */
    public static PullableSource getMic(AudioSource source, AudioChannel channel, AudioSampleRate sampleRate) {
        return new PullableSource.Default(new AudioRecordConfig.Default(source.getSource(),
                AudioFormat.ENCODING_PCM_16BIT, channel.getChannel(), sampleRate.getSampleRate()));
    }

    /**
     * Seconds as mm:ss, e.g. 75 gives "01:15".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
