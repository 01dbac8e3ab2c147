/*
 * Lists the states a downloadable showcase image can be in.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum DownloadState {

    DOWNLOADED, DOWNLOADING, ERROR, OLD_VERSION
}
