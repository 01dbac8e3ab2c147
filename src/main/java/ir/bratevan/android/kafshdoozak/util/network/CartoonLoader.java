/*
 * Starts a cartoon search in the background and hands its TaskResult to the caller's callback. The
 * session captured here supplies the credentials that the search task reads while it runs.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonLoader {
    AppSession session;

    private static final String tag = CartoonLoader.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////
    // Public API
    // ////////////////////////////////////////////////////////////////////////////////
    public void loadCartoons(UserSearchRequest request, Callback<TaskResult> callback) {
        // This must be set before the task starts, because FindCartoonTask reads the email and
        // server key from it on the worker thread.
        session = AppSession.getInstance();
        try {
            new FindCartoonTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            // A fresh task is built for the fallback, because an AsyncTask instance can be
            // executed only once.
            new FindCartoonTask(this, callback).execute(request);
        }
    }
}
