// Stand-in for the unserved OmRecorder library (omrecorder): a recording that can be paused, resumed and finished.
package omrecorder;

public interface Recorder {
    void resumeRecording();

    void pauseRecording();

    void stopRecording();
}
