/*
 * Final step after a download. It attaches a wrapper for the cached path on success and always
 * reports the download's result object to the first step's callback.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

class DownloadedFileCallback implements Callback<TaskResult> {

    /**
     * Supplies the local path to wrap and the callback to notify.
     */
    final CachedFileCallback outer;

    DownloadedFileCallback(CachedFileCallback caller) {
        outer = caller;
    }

    @Override
    public void accept(TaskResult input) {
        TaskResult taskResult = new TaskResult();
        if (input.getStatus() == ResultCode.SUCCESS) {
            taskResult.setStatus(ResultCode.SUCCESS);
            input.setUser(new FileWrapper(new ImageRequest(outer.path, StorageLocation.EXT_FILE, true)));
        } else
            taskResult.setStatus(ResultCode.ERROR);
        // Runs for both outcomes, so the caller hears back exactly once. After a failure the input
        // goes on with no FileWrapper set.
        outer.callback.accept(input);
    }
}
