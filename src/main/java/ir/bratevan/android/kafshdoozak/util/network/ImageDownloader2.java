/*
 * Loads the current user's info and starts an ImageDownloadTask for a list of image requests; the
 * task reads that info for its request header.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageRequest;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

public class ImageDownloader2 {
    final static String TAG = ImageDownloader.class.getName();

    /**
     * Read by running tasks through their owner field, and replaced on each downloadAll call.
     */
    User settings;

    public void downloadAll(List<ImageRequest> requestList, Callback<TaskResult> callback) {
        settings = AppSession.getInstance().getUserInfo();
        try {
            // SERIAL_EXECUTOR runs tasks one at a time in submission order. If scheduling throws,
            // a fresh task is started with execute, because an AsyncTask instance can only be
            // executed once.
            new ImageDownloadTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                    requestList.toArray(new ImageRequest[requestList.size()]));
        } catch (Exception e) {
            Log.e(TAG, "error occurred in executing async task", e);
            // fall back to the default executor
            new ImageDownloadTask(this, callback).execute(requestList.toArray(new ImageRequest[requestList.size()]));
        }
    }
}
