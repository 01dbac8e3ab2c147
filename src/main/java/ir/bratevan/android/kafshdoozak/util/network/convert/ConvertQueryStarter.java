/*
 * Builds the polling URL for a cartoon and runs a CheckConvertTask on it, keeping the task so
 * cancel can reach it.
 */
package ir.bratevan.android.kafshdoozak.util.network.convert;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;

public class ConvertQueryStarter {

    private static final String TAG = ConvertQueryStarter.class.getName();
    private AsyncTask task;
    String url;

    /**
     * Acts on the task from the latest start, so start must have run first.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
    }
    public void start(String cartoonId, String serverUrl, Callback<TaskResult> callback) {

        // Example: serverUrl "S" and cartoonId "42" give "S/convert/query?cartoonId=42"; the id is
        // inserted exactly as given.
        url = serverUrl + "/convert/query?cartoonId=" + cartoonId;

        try {
            task = new CheckConvertTask(this, callback);
            // SERIAL_EXECUTOR is shared by the whole process, so this polling takes its turn with
            // other tasks queued there, such as uploads.
            task.executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new String[]{cartoonId});
        } catch (Exception ignore) {
            // Fall back to the default execute if the executor call fails.
            task = new CheckConvertTask(this, callback);
            task.execute(new String[]{cartoonId});
        }
    }

}
