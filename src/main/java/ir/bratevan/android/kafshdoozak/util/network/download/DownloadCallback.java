/*
 * Receives a DownloadInfo when a DownloadTask's download completes.
 */
package ir.bratevan.android.kafshdoozak.util.network.download;

public interface DownloadCallback {

    void notifyChanged(DownloadInfo info);
}
