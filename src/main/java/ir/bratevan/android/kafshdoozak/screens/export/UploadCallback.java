/*
 * First step of the export chain. It handles the upload result, deletes the cached upload entry
 * and, on success, ticks the upload checkbox, saves the free-ticket time and starts a conversion
 * query with ConvertQueryStarter. The query is given a ConvertCallback that keeps this object and
 * the upload result. SERVER_BUSY and other failing statuses show different notices and errors, and
 * an exception reports an UPLOAD error.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.network.convert.ConvertQueryStarter;
import ir.bratevan.android.kafshdoozak.util.network.upload.UploadPriority;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.callback.Callback;

class UploadCallback implements Callback<TaskResult> {


    final ExportScreen screen;
    /**
     * Storage key of the uploaded data, deleted as soon as any result arrives.
     */
    final CacheKey cacheKey;
    final String url;
    final String fileName;
    /**
     * ConvertDownloadCallback reads this priority through the chain to choose its analytics label.
     */
    final UploadPriority priority;

    UploadCallback(ExportScreen screen,
                   CacheKey cacheKey,
                   String url,
                   String fileName,
                   UploadPriority priority){
        this.screen = screen;
        this.cacheKey = cacheKey;
        this.url = url;
        this.fileName = fileName;
        this.priority = priority;
    }

    @Override
    public void accept(final TaskResult result) {
        try {
            Log.i(ExportScreen.TAG, "export service info : " + result.getStatus());
            // Deletion comes before the status check, so the cached entry is removed whether or
            // not the upload succeeded.
            this.screen.context.context.getStorage().delete(cacheKey);
            if (result.getStatus() == ResultCode.SUCCESS) {
                this.screen.uploadCheckbox.setChecked(true);
                // Saved only after a successful upload, so a failed upload leaves the free-ticket
                // time unchanged.
                this.screen.saveFreeTicketTime();
                // Measured from screen.convertStartTime, the same origin the final export duration
                // uses.
                Log.i(
                        ExportScreen.TAG,
                        "Upload Completed! the Duration was " + (
                                System.currentTimeMillis() - this.screen.convertStartTime)
                                / 1_000 + " seconds"
                );
                long startTime = System.currentTimeMillis();
                // The query starter replaces whatever screen.uploadTask held before.
                this.screen.uploadTask = new ConvertQueryStarter();
                this.screen.uploadTask.start(
                        url,
                        fileName,
                        new ConvertCallback(this, startTime, result)
                );
            } else {
                // A busy server gets its own notice and a SERVER_BUSY error. Every other failing
                // status is treated as an upload failure with the convert error text.
                if (result.getStatus() == ResultCode.SERVER_BUSY) {
                    this.screen.showNotice(
                            this.screen.context.context.getString(R.string.server_busy),
                            3000L
                    );
                    this.screen.handleError(ExportError.SERVER_BUSY);
                } else {
                    this.screen.showNotice(
                            this.screen.context.context.getString(R.string.convert_error),
                            3000L
                    );
                    this.screen.handleError(ExportError.UPLOAD);
                }
            }
        } catch (Throwable e) {
            this.screen.showNotice(
                    this.screen.context.context.getString(R.string.convert_error),
                    3000L
            );
            this.screen.handleError(ExportError.UPLOAD);
        }
    }
}
