/*
 * Downloads one URL into the public Downloads folder through the system DownloadManager and
 * reports the outcome once. start registers a completion receiver, enqueues the request and keeps
 * its id. The receiver ignores broadcasts for other ids; for its own id it unregisters itself and
 * passes queryStatus to the callback. cancel unregisters the receiver and removes the download.
 * start must run before cancel or queryStatus, because manager is set there.
 */
package ir.bratevan.android.kafshdoozak.util.network.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import ir.bratevan.android.kafshdoozak.util.AppSession;

public class DownloadTask {


    private AppSession host;
    private String fileName;
    private String url;

    /**
     * Every DownloadTask registers its own receiver for the same completion action, so the id
     * check lets only the matching task react.
     */
    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == referenceId) {
                unregisterCompletionReceiver();
                // The status is queried rather than assumed, so the callback gets whatever state
                // DownloadManager reports for this id.
                callback.notifyChanged(queryStatus());
            }
        }
    };
    long downloadId;
    DownloadCallback callback;
    private DownloadManager manager;
    /**
     * Ensures unregisterReceiver is called at most once, because Android throws
     * IllegalArgumentException for a receiver that is not registered; both completion and cancel
     * can reach this.
     */
    private boolean receiverRegistered;

    private void unregisterCompletionReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            host.context.unregisterReceiver(completionReceiver);
        }
    }

    public DownloadTask(String url, String fileName, AppSession host, DownloadCallback callback) {
        this.url = url;
        this.host = host;
        this.fileName = fileName;
        this.callback = callback;
    }

    /**
     * Reads the current cursor row and maps its status column onto DownloadStatus; any status
     * outside the five known ones becomes UNKNOWN. The cursor must already be on a row.
     */
    private DownloadInfo toDownloadInfo(Cursor cursor) {
        int status = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor
                .getColumnIndex(DownloadManager.COLUMN_REASON));
        String path = cursor.getString(cursor
                .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                return new DownloadInfo(path, DownloadStatus.PAUSED);
            case DownloadManager.STATUS_PENDING:
                return new DownloadInfo(path, DownloadStatus.PENDING);
            case DownloadManager.STATUS_RUNNING:
                return new DownloadInfo(path, DownloadStatus.RUNNING);
            case DownloadManager.STATUS_SUCCESSFUL:
                return new DownloadInfo(path, DownloadStatus.SUCCESS);
            case DownloadManager.STATUS_FAILED:
                return new DownloadInfo(path, DownloadStatus.FAILED);
            default:
                return new DownloadInfo(path, DownloadStatus.UNKNOWN);
        }

    }

    public void start() {
        manager = (DownloadManager) host.context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(this.url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        host.context.registerReceiver(this.completionReceiver, intentFilter);
        receiverRegistered = true;
        // The download may use Wi-Fi or mobile data, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(fileName);
        //Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription("Android Data download using DownloadManager.");
        //Set the local destination for the downloaded file to the public Downloads directory
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // enqueue file
        downloadId = manager.enqueue(request);
    }

    /**
     * Needs start first, since manager and downloadId are set there; because the receiver is
     * unregistered, the callback is not called for this download.
     */
    public void cancel() {
        unregisterCompletionReceiver();
        manager.remove(downloadId);
    }

    /**
     * Filters by downloadId and closes the cursor in every case, even when mapping throws.
     */
    public DownloadInfo queryStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        try {
            if (cursor.moveToFirst()) {
                return toDownloadInfo(cursor);
            }
            // No row exists for the id, for example after cancel, so this returns an empty path
            // with UNKNOWN.
            return new DownloadInfo("", DownloadStatus.UNKNOWN);
        } finally {
            cursor.close();
        }
    }

}
