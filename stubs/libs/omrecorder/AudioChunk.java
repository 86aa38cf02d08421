// Stand-in for the unserved OmRecorder library (omrecorder): one buffer of recorded PCM samples.
package omrecorder;

public class AudioChunk {
    private final byte[] data;
    private final int length;
    private final int bitsPerSample;

    AudioChunk(byte[] data, int length, int bitsPerSample) {
        this.data = data;
        this.length = length;
        this.bitsPerSample = bitsPerSample;
    }

    /** The loudest sample's magnitude (8-bit PCM is unsigned, 16-bit is signed little-endian). */
    public double maxAmplitude() {
        int max = 0;
        if (bitsPerSample == 8) {
            for (int i = 0; i < length; i++) {
                max = Math.max(max, Math.abs((data[i] & 0xff) - 128));
            }
        } else {
            for (int i = 0; i + 1 < length; i += 2) {
                max = Math.max(max, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
        }
        return max;
    }
}
