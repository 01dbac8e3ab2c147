/*
 * Holds a downloaded file's local path and its DownloadStatus as DownloadTask reads them; the
 * no-argument constructor leaves both null.
 */
package ir.bratevan.android.kafshdoozak.util.network.download;

public class DownloadInfo {
    private String path;
    private DownloadStatus status;

    public DownloadInfo(){

    }

    public DownloadInfo(String path, DownloadStatus status) {
        this.path = path;
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public DownloadStatus getStatus() {
        return status;
    }
}
