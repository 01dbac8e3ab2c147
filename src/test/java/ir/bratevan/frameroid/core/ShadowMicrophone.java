package ir.bratevan.frameroid.core;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host stand-in for the device's microphone behind android.media.MediaRecorder, which Robolectric records nothing
 * with: stop() writes the output file as an AMR-NB track of silence (one empty frame per 20 ms recorded).
 * Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes());
            for (long t = startedAt; t < SystemClock.uptimeMillis(); t += 20)
                out.write(0x7C);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
