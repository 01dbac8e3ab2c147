/*
 * Brings local packs and artwork images up to date in a background task started by PackSyncer. It
 * initializes the owner's session, then handles each enabled pack: an accessible pack gets a
 * download started, and an inaccessible one is disabled and saved. Next it starts an image
 * download for each enabled artwork record; on success it writes the bytes to storage and marks
 * the record disabled. The result starts as SUCCESS and is set to ERROR only on the artwork write
 * path; pack download outcomes are only logged.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.FileAsset;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.storage.ArtworkTable;
import ir.bratevan.android.kafshdoozak.storage.PackTable;
import ir.bratevan.android.kafshdoozak.util.cache.CacheHelper;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageType;
import ir.bratevan.android.kafshdoozak.util.model.data.RawData;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

class SyncPacksTask extends AsyncTask<Void, Void, TaskResult> {
    final PackSyncer owner;
    private Callback<TaskResult> callback;
    public SyncPacksTask(PackSyncer owner, Callback<TaskResult> callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    protected TaskResult syncInBackground(Void... voids) {

        // Declared final so the anonymous artwork callbacks below can capture it and change its
        // status.
        final TaskResult result = new TaskResult();
        result.setStatus(ResultCode.SUCCESS);
        // The session is initialized first because the pack list, the database and the user info
        // used below are all read from it.
        owner.session.initialize();
        List<Pack> packs = owner.session.getItems();
        final ArtworkTable artworkTable = new ArtworkTable();
        // All artwork records are loaded up front, before any pack work starts.
        List<FileAsset> artworks = artworkTable.selectAll(owner.session.database);
        final ImageDownloader imgDownloader = new ImageDownloader();
        for (final Pack pack : packs) {
            // Disabled packs are skipped entirely. An enabled but inaccessible pack is disabled
            // and saved, so later syncs skip it too.
            if (pack.isEnabled()) {
                if (pack.isAccessible()) {
                    PackDownloader2 downloader = new PackDownloader2();
                    // Each accessible pack gets its own PackDownloader2. Its outcome is only
                    // logged and does not change this task's result.
                    downloader.fetchPacks(pack, owner.session, new Callback<TaskResult>() {
                        @Override
                        public void accept(TaskResult result) {
                            Log.i(PackSyncer.tag, "download pack with name " + pack.getName() + " with result : " + result.getStatus());
                        }
                    });
                }
                else {
                    // The event cache is cleared before the pack is marked disabled and written
                    // back through PackTable.
                    CacheHelper.clearEventCache();
                    pack.setEnabled(false);
                    if (new PackTable(owner.session.database).update(pack, owner.session.database) != 0) {
                        new PackTable(owner.session.database).update(pack, owner.session.database);
                    }
                }
            }
        }
        for (final FileAsset fileAsset : artworks) {
            // Only enabled artwork records are downloaded. A successful write disables the record,
            // so a later sync skips it.
            if (fileAsset.isEnabled()) {
                imgDownloader.downloadImage(ImageType.ARTWORK, fileAsset.getName(), fileAsset.getRevision(),
                        owner.session.getUserInfo(), new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult downloadResult) {
                        switch (downloadResult.getStatus()) {
                            case SUCCESS:
                                // The record is set to disabled with EXT_FILE storage before the
                                // file is opened, and this same object is then saved through
                                // artworkTable.
                                fileAsset.setEnabled(false);
                                fileAsset.setStorageType(StorageLocation.EXT_FILE);
                                try {
                                    OutputStream os = owner.session.context.getStorage().openOutput(fileAsset);
                                    try {
                                        // The payload is cast to RawData, so a SUCCESS result must
                                        // carry RawData. The stream is closed in finally even if
                                        // the write throws.
                                        os.write(((RawData) downloadResult.getUser()).getData());
                                    } finally {
                                        os.close();
                                    }
                                    if  (artworkTable.update(fileAsset, owner.session.database) != 0) {
                                        result.setStatus(ResultCode.ERROR);
                                    }
                                }
                                catch (IOException ioEx) {
                                    // A failed write sets the shared result to ERROR and is
                                    // logged, without stopping the remaining downloads.
                                    result.setStatus(ResultCode.ERROR);
                                    Log.e(PackSyncer.tag, "error in writing image data on disk");
                                }
                                break;
                            // Every non-success status is only logged. The record stays enabled,
                            // so it is tried again on the next sync.
                            case DUPLICATED_ENTITY:
                            case NOT_FOUND:
                            case UNAUTHORIZED:
                            case NETWORK_ERROR:
                            case ERROR:
                                Log.e(PackSyncer.tag, "error in getting artwork image with name: " + fileAsset.getName());
                                break;

                        }
                    }
                });
            }
        }
        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    protected TaskResult doInBackground(Void... params) {
        return syncInBackground(params);
    }

    protected void onPostExecute(TaskResult result) {
        // AsyncTask runs this on the main thread, handing the result to the callback there.
        deliverResult(result);
    }
}
