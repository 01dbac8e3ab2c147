/*
 * Last step of the export chain, reacting to the download of the converted video. On SUCCESS it
 * stores the file path on the screen, ticks the download checkbox, finishes the progress bar and
 * moves to the share state. It then logs the download and whole-export timings and sends an
 * analytics event. Any other status, or a thrown exception, ends in a DOWNLOAD error with a
 * failure notice.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.analytic.DurationFormatter;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.download.DownloadCallback;
import ir.bratevan.android.kafshdoozak.util.network.download.DownloadInfo;
import ir.bratevan.android.kafshdoozak.util.network.download.DownloadStatus;
import ir.bratevan.android.kafshdoozak.util.network.upload.UploadPriority;
import ir.bratevan.android.kafshdoozakfinal.R;

class ConvertDownloadCallback implements DownloadCallback {

    /**
     * Reaches the screen through two hops as outer.outer.screen, and the upload priority through
     * outer.outer.
     */
    final ConvertCallback outer;
    /**
     * Set when the download was started, so it measures the download alone.
     */
    final long startTime;

    ConvertDownloadCallback(ConvertCallback outer, long startTime) {
        this.outer = outer;
        this.startTime = startTime;
    }

    @Override
    public void notifyChanged(DownloadInfo info) {
        try {
            if (info.getStatus() == DownloadStatus.SUCCESS) {
                outer.outer.screen.filePath = info.getPath();
                outer.outer.screen.downloadCheckbox.setChecked(true);
                outer.outer.screen.progressBar.finish();
                outer.outer.screen.navigator.setScreen(
                        outer.outer.screen.shareState
                );
                // Whole-export time in seconds, counted from screen.convertStartTime and truncated
                // by integer division: 95 400 ms gives 95.
                long duration = (System.currentTimeMillis() - outer.outer.screen.convertStartTime) / 1_000;
                Log.i(ExportScreen.TAG, "Download Completed! the Duration was " +
                        (System.currentTimeMillis() - startTime) / 1_000 + " seconds");
                Log.i(
                        ExportScreen.TAG,
                        "Export Finished! the Duration was " + duration + " seconds"
                );
                // The label is HIGH_QUALITY only for HIGH priority. Any other priority, null
                // included, reports LOW_QUALITY. The project's formatted total time goes with the
                // event, and the export duration in seconds is the value.
                outer.outer.screen.context.trackEvent(
                        ScreenLabel.EXPORT,
                        outer.outer.priority == UploadPriority.HIGH ?
                                EventLabel.HIGH_QUALITY : EventLabel.LOW_QUALITY,
                        DurationFormatter.formatDuration(outer.outer.screen.project.getTotalTime()),
                        duration
                );
            } else {
                // Unlike the catch branch, this branch finishes the progress bar before reporting
                // the failure.
                outer.outer.screen.progressBar.finish();
                outer.outer.screen.showNotice(
                        outer.outer.screen.context.context.getString(R.string.download_fail),
                        3000L
                );
                outer.outer.screen.handleError(ExportError.DOWNLOAD);
            }
        } catch (Throwable e) {
            outer.outer.screen.handleError(ExportError.DOWNLOAD);
            outer.outer.screen.showNotice(
                    outer.outer.screen.context.context.getString(R.string.download_fail),
                    3000L
            );
        }
    }
}
