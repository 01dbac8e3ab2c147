/*
 * Packs its arguments into a RequestParams and runs a GetPacksTask with it on the serial executor.
 * If that call throws, a new task runs the same params through execute, because a task instance
 * can be executed only once.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

public class RequestService {
    private static final String tag = RequestService.class.getName();

    public void submitRequest(final User user, final boolean enabled, final Long id,
                              final Boolean flag, Callback<TaskResult> callback) {
        final RequestParams params = new RequestParams(this);
        params.setSession(user);
        params.setEnabled(enabled);
        params.setId(id);
        params.setFlag(flag);
        try {
            new GetPacksTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new RequestParams[] {params});
        } catch (Exception e) {
            new GetPacksTask(this,callback).execute(new RequestParams[]{params});
        }
    }
}
