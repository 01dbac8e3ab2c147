/*
 * Packs the upload arguments into UploadParams and runs one UploadTask with them on AsyncTask's
 * serial executor, keeping the task so cancel can reach it. The callback receives the TaskResult
 * on the main thread.
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonUploader {

    private static final String TAG = CartoonUploader.class.getName();

    private AsyncTask task;

    /**
     * Acts on the task from the latest upload, so upload must be called first.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
    }

    public void upload(boolean playerOnly, String filePath, String serverUrl, String cartoonId, String version, UploadPriority quality,
            CartoonInfo info, Callback<TaskResult> callback) {

        UploadParams params = new UploadParams(
                this,
                filePath,
                cartoonId,
                version,
                quality,
                serverUrl,
                info,
                playerOnly);
        try {
            task = new UploadTask(this, callback);
            // This shares the process-wide serial queue with convert polling, so an upload waits
            // until earlier queued tasks finish.
            task.executeOnExecutor(
                    AsyncTask.SERIAL_EXECUTOR, new UploadParams[]{params});
        } catch (Exception ignore) {
            // Fall back to the default execute if the executor call fails.
            task = new UploadTask(this, callback);
            task.execute(new UploadParams[]{params});
        }

    }

}
