/*
 * Second step of the export chain. It receives the server's conversion result, ticks the convert
 * checkbox and starts a DownloadTask for the converted video, handing its result on to
 * ConvertDownloadCallback. It reaches the export screen through the UploadCallback that created it
 * and keeps that upload step's TaskResult. Any failure, including a thrown exception, reports
 * CHECK_CARTOON and shows the convert error notice for three seconds.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.FlagHolder;
import ir.bratevan.android.kafshdoozak.util.network.download.DownloadTask;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class ConvertCallback implements Callback<TaskResult> {
    final UploadCallback outer;
    /**
     * Time the conversion request started. It is used only for the completion log line.
     */
    final long startTime;
    final TaskResult result;

    ConvertCallback(UploadCallback outer, long startTime, TaskResult result) {
        this.outer = outer;
        this.startTime = startTime;
        this.result = result;
    }

    @Override
    public void accept(TaskResult convertResult) {
        try {
            // Success alone is not enough: the result's user object must be a FlagHolder whose
            // flag is off. A different type throws ClassCastException, which the catch below
            // handles.
            if (convertResult.getStatus() == ResultCode.SUCCESS &&
                    !((FlagHolder) convertResult.getUser()).isEnabled()) {
                this.outer.screen.convertCheckbox.setChecked(true);
                Log.i(
                        ExportScreen.TAG,
                        "convert in server Completed! the Duration was "
                                + (System.currentTimeMillis() - startTime) / 1_000
                                + " seconds"
                );


                // A fresh start time, shadowing the field, times the download on its own.
                long startTime = System.currentTimeMillis();
                // the file to download is addressed by the upload's result
                this.outer.screen.exportWorker = new DownloadTask(
                        this.result.getUser().toString(),
                        this.outer.screen.project.getName() + ".mp4",
                        this.outer.screen.context,
                        new ConvertDownloadCallback(this, startTime)
                );
                this.outer.screen.exportWorker.start();
            } else {
                this.outer.screen.handleError(ExportError.CHECK_CARTOON);
                this.outer.screen.showNotice(
                        this.outer.screen.context.context.getString(R.string.convert_error),
                        3000L
                );
            }
        } catch (Throwable e1) {
            // The catch branch reports the same error as the else branch, but shows the notice
            // first.
            this.outer.screen.showNotice(
                    this.outer.screen.context.context.getString(R.string.convert_error),
                    3000L
            );
            this.outer.screen.handleError(ExportError.CHECK_CARTOON);
        }
    }
}
