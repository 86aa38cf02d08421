// Stand-in for the unserved OmRecorder library (omrecorder): an AudioRecord source that PullTransport reads from.
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    int minimumBufferSize();

    /** A new AudioRecord, already recording. */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;

        public Default(AudioRecordConfig config) {
            this.config = config;
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int minimumBufferSize() {
            int frame = config.channels() * config.bitsPerSample() / 8;
            return AudioRecord.getMinBufferSize(config.frequency(), config.channelPositionMask(), config.audioEncoding()) / frame * frame;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord record = new AudioRecord(config.audioSource(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), minimumBufferSize());
            record.startRecording();
            return record;
        }
    }
}
