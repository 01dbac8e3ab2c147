/*
 * Starts a PingTask on the serial executor and falls back to execute if executeOnExecutor throws.
 * The callback is passed through unchanged.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.frameroid.core.callback.Callback;

public class PingClient {

    private static final String tag = PingClient.class.getName();

    public void ping(Callback<TaskResult> callback) {
        try {
            new PingTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            new PingTask(this, callback).execute();
        }
    }
}
