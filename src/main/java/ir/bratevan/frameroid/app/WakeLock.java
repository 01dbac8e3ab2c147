/*
 * Sets or clears the keep-screen-on flag of one activity's window, posting each change to that
 * activity's UI thread.
 */
package ir.bratevan.frameroid.app;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while enabled.
 */
public class WakeLock {
    private final Activity activity;

    WakeLock(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(final boolean enabled) {
        // Callers may be on any thread; the change runs at once when already on the UI thread,
        // otherwise later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
