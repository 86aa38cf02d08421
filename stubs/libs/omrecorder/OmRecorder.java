// Stand-in for the unserved OmRecorder library (omrecorder): records through a PullTransport into a WAV file; the PCM
// is appended across pauses and the RIFF header is written with the final sizes when the recording stops.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class OmRecorder {
    private static final int WAV_HEADER_SIZE = 44;

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private OutputStream out;
        private Thread thread;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void resumeRecording() {
            if (thread != null) {
                return;
            }
            try {
                if (out == null) {
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                    out.write(new byte[WAV_HEADER_SIZE]);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot record into " + file, e);
            }
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        transport.start(out);
                    } catch (IOException | IllegalStateException e) {
                        // No microphone (or no permission to it): the file keeps what was recorded.
                        e.printStackTrace();
                    }
                }
            }, "OmRecorder");
            thread.start();
        }

        @Override
        public void pauseRecording() {
            if (thread == null) {
                return;
            }
            transport.stop();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }

        @Override
        public void stopRecording() {
            pauseRecording();
            if (out == null) {
                return;
            }
            try {
                out.close();
                writeHeader();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }

        private void writeHeader() throws IOException {
            AudioRecordConfig config = transport.pullableSource().config();
            int channels = config.channels();
            int bits = config.bitsPerSample();
            int rate = config.frequency();
            RandomAccessFile wav = new RandomAccessFile(file, "rw");
            try {
                long dataSize = wav.length() - WAV_HEADER_SIZE;
                wav.seek(0);
                wav.writeBytes("RIFF");
                wav.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
                wav.writeBytes("WAVEfmt ");
                wav.writeInt(Integer.reverseBytes(16));
                wav.writeShort(Short.reverseBytes((short) 1));
                wav.writeShort(Short.reverseBytes((short) channels));
                wav.writeInt(Integer.reverseBytes(rate));
                wav.writeInt(Integer.reverseBytes(rate * channels * bits / 8));
                wav.writeShort(Short.reverseBytes((short) (channels * bits / 8)));
                wav.writeShort(Short.reverseBytes((short) bits));
                wav.writeBytes("data");
                wav.writeInt(Integer.reverseBytes((int) dataSize));
            } finally {
                wav.close();
            }
        }
    }
}
