package ir.bratevan.frameroid.core;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records one segment of microphone sound into an AMR file. start() begins the recording, pause()
 * ends it and frees the microphone; the next segment takes a new SegmentRecorder.
 */
public class SegmentRecorder {

    private static final String TAG = SegmentRecorder.class.getName();
    private final String path;
    private MediaRecorder recorder;

    public SegmentRecorder(String absPath) {
        this.path = absPath;
    }

    public void start() {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone or no file: the segment stays silent.
            Log.e(TAG, "Could not record " + path, e);
            recorder.release();
            recorder = null;
        }
    }

    public void pause() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no sound was captured yet.
            Log.e(TAG, "Could not stop recording " + path, e);
        }
        recorder.release();
        recorder = null;
    }
}
