// Stand-in for the unserved OmRecorder library (omrecorder): how to record: the AudioRecord source, PCM encoding,
// channel mask and sample rate.
package omrecorder;

import android.media.AudioFormat;

public interface AudioRecordConfig {
    int audioSource();

    int audioEncoding();

    int channelPositionMask();

    int frequency();

    int channels();

    int bitsPerSample();

    class Default implements AudioRecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelPositionMask;
        private final int frequency;

        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelPositionMask = channelPositionMask;
            this.frequency = frequency;
        }

        @Override
        public int audioSource() {
            return audioSource;
        }

        @Override
        public int audioEncoding() {
            return audioEncoding;
        }

        @Override
        public int channelPositionMask() {
            return channelPositionMask;
        }

        @Override
        public int frequency() {
            return frequency;
        }

        @Override
        public int channels() {
            return channelPositionMask == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        }

        @Override
        public int bitsPerSample() {
            return audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }
    }
}
