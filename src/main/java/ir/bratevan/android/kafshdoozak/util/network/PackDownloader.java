/*
 * Resolves the storage file names for a source and a target cache key and keeps them on this
 * object. It then starts a CartoonUploadTask with the request and callback. filesReady is true
 * only when both stored paths are non-empty and name existing files.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.AddCartoonRequest;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.File;

public class PackDownloader {
    String sourcePath;
    String targetPath;

    final boolean filesReady() {
        // For example, an empty sourcePath or a targetPath that names no file makes isEmpty true,
        // so the method returns false.
        boolean isEmpty = (TextUtils.isEmpty(this.sourcePath) || TextUtils.isEmpty(this.targetPath))
                || !(new File(this.sourcePath).exists() && new File(this.targetPath).exists());
        return !isEmpty;
    }

    public void upload(AddCartoonRequest request, CacheKey sourceKey, CacheKey targetKey, Callback<TaskResult> callback) {
        this.sourcePath = AppSession.getInstance().context.getStorage().getFileName(sourceKey);
        // Both paths are stored before the upload task is constructed with this object.
        this.targetPath = AppSession.getInstance().context.getStorage().getFileName(targetKey);
        try {
            new CartoonUploadTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new AddCartoonRequest[]{request});
        } catch (Exception e) {
            // fall back to the default executor
            new CartoonUploadTask(this, callback).execute(new AddCartoonRequest[]{request});
        }
    }
}
