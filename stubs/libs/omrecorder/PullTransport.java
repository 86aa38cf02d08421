// Stand-in for the unserved OmRecorder library (omrecorder): pulls PCM from a PullableSource into an output stream
// until stopped, handing each buffer to a listener on the main thread.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    PullableSource pullableSource();

    /** Records into out on the calling thread until stop() is called. */
    void start(OutputStream out) throws IOException;

    void stop();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pulling;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public PullableSource pullableSource() {
            return source;
        }

        @Override
        public void start(OutputStream out) throws IOException {
            pulling = true;
            AudioRecord record = source.preparedToBePulled();
            try {
                int bits = source.config().bitsPerSample();
                while (pulling) {
                    byte[] buffer = new byte[source.minimumBufferSize()];
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IOException("AudioRecord read failed: " + read);
                    }
                    out.write(buffer, 0, read);
                    if (listener != null) {
                        final AudioChunk chunk = new AudioChunk(buffer, read, bits);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAudioChunkPulled(chunk);
                            }
                        });
                    }
                }
            } finally {
                record.stop();
                record.release();
            }
        }

        @Override
        public void stop() {
            pulling = false;
        }
    }
}
