/*
 * Replaces DownloadManager's enqueue and query under Robolectric so downloads really finish on the
 * host. enqueue lets the parent register the request and pick its id, then copies the URI's
 * content to the request's destination. It records success or failure on the request's shadow and
 * posts ACTION_DOWNLOAD_COMPLETE for that id. query builds its rows from the same shadows.
 */
package ir.bratevan.android.kafshdoozak.util.network.download;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in for the device's download service behind android.app.DownloadManager, which Robolectric only
 * queues: an enqueued file is fetched at once to its destination, and the completion broadcast follows on the main
 * thread; queries report each download's status and local file. Registered in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class ShadowDownloadService extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The parent keeps the request under this id, and query later finds it again through
        // getRequest.
        long id = super.enqueue(request);
        ShadowRequest download = shadowOf(request);
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            File file = new File(download.getDestination().getPath());
            // The destination folders may not exist yet; REPLACE_EXISTING below lets a repeated
            // download overwrite an earlier file.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            // Any failure, from opening the URL to writing the file, marks the download failed
            // instead of throwing out of enqueue.
            download.setStatus(DownloadManager.STATUS_FAILED);
        }
        // Posted rather than sent in place, the broadcast runs when the main looper is next idled,
        // so the caller holds the returned id before a receiver sees it.
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_LOCAL_FILENAME});
        for (long id : shadowOf(query).getIds()) {
            DownloadManager.Request request = getRequest(id);
            // Ids the parent never handed out give no row; the reason column is always 0.
            if (request != null)
                cursor.addRow(new Object[]{id, shadowOf(request).getStatus(), 0, shadowOf(request).getDestination().getPath()});
        }
        return cursor;
    }
}
