/*
 * App-side download states that DownloadTask maps DownloadManager statuses onto.
 */
package ir.bratevan.android.kafshdoozak.util.network.download;

public enum DownloadStatus {
    SUCCESS, RUNNING, FAILED, PENDING, PAUSED, UNKNOWN
}
