/*
 * Starts a ResetPasswordTask for one reset request and passes the outcome to the callback. It
 * prefers the serial executor and falls back to execute with a new task if scheduling throws.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ResetPasswordRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class ResetPasswordRequester {
    private static final String TAG = ResetPasswordRequester.class.getName();

    public void resetPassword(ResetPasswordRequest request, Callback<TaskResult> callback) {
        try {
            new ResetPasswordTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new ResetPasswordTask(this, callback).execute(request);
        }
    }
}
