/*
 * Starts a SyncPacksTask for the given session. The task reads the session through this object's
 * field.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class PackSyncer {
    static final String tag = PackSyncer.class.getName();

    AppSession session;

    public void syncPacks(AppSession session, Callback<TaskResult> callback) {
        this.session = session;
        try {
            new SyncPacksTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        catch (Exception execEx) {
            // A failure to queue on the serial executor is logged, then a new task is started with
            // execute(), because an AsyncTask instance can run only once.
            Log.e(tag, "error occurred in executing async task", execEx);
            new SyncPacksTask(this, callback).execute();
        }
    }
}
