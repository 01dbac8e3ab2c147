/*
 * Starts a login request on a background thread by handing the credentials to an AuthTask, whose
 * result later reaches the given callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.CredentialsRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class AuthLoader {
    private static final String tag = AuthLoader.class.getName();

    public void login(CredentialsRequest request, Callback<TaskResult> callback) {
        try {
            // Tasks queue on the serial executor so they run one at a time. If that launch throws,
            // a new task is started with execute(), because an AsyncTask instance can run only
            // once.
            new AuthTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        }
        catch (Exception ex) {
            new AuthTask(this, callback).execute(request);
        }
    }
}
