/*
 * Second step of a cached-file lookup. Success passes the lookup's own result on with a file
 * wrapper attached. Failure starts a download and hands this object to DownloadedFileCallback,
 * which reads path and callback back from it, so those fields are state the two steps share.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

import ir.bratevan.android.kafshdoozak.util.network.ImageDownloader;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

final class CachedFileCallback implements Callback<TaskResult> {

    final String path;
    final Callback callback;
    final String url;
    final String fileName;

    /**
     * path is the local file that both outcomes wrap. url and fileName are used only when the
     * lookup did not succeed.
     */
    CachedFileCallback(String path, Callback callback, String url, String fileName) {
        this.path = path;
        this.callback = callback;
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * On success the callback gets the same input, now carrying a FileWrapper for path. Otherwise
     * url is downloaded to fileName and DownloadedFileCallback reports the outcome.
     */
    public void accept(TaskResult input) {
        TaskResult taskResult = new TaskResult();
        if (input.getStatus() == ResultCode.SUCCESS) {
            taskResult.setStatus(ResultCode.SUCCESS);
            // The wrapper is attached to input itself. The caller therefore gets the lookup's own
            // result object, with its SUCCESS status unchanged.
            input.setUser(new FileWrapper(new ImageRequest(path, StorageLocation.EXT_FILE, true)));
            callback.accept(input);
        } else
            new ImageDownloader().downloadFile(url, fileName, new DownloadedFileCallback(this));
    }
}
