/*
 * Runs on a background thread to compare the locally stored artwork records with the artwork list
 * fetched from the server, then hands a status to a callback on the UI thread. ImageSync builds it
 * with itself, so the task can reach the session database through sync.pack, and executes it with
 * the fetch result. doInBackground passes the work to mergeArtworkInfo, and onPostExecute passes
 * the result to deliverResult.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.FileAsset;
import ir.bratevan.android.kafshdoozak.entity.Identifiable;
import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.storage.ArtworkTable;
import ir.bratevan.frameroid.core.callback.Callback;

class ArtworkSyncTask extends AsyncTask<TaskResult, Void, TaskResult> {
    private final String TAG = ArtworkSyncTask.class.getName();

    final ImageSync sync;
    private final Callback<TaskResult> callback;

    ArtworkSyncTask(ImageSync sync, Callback<TaskResult> callback) {
        this.sync = sync;
        this.callback = callback;
    }

    /**
     * Only the first argument is read. The result starts as ERROR and becomes SUCCESS only in the
     * SUCCESS case, so any other input status returns ERROR without touching the database.
     */
    protected TaskResult mergeArtworkInfo(TaskResult... taskResults) {
        TaskResult taskResult = taskResults[0];

        TaskResult mergeResult = new TaskResult();
        mergeResult.setStatus(ResultCode.ERROR);
        ArtworkTable artworkTable;
        switch(taskResult.getStatus())
        {
            case SUCCESS:
                // The cast expects the successful payload to be an ItemGroup of FileAssets. A null
                // or empty item list leaves serverAssets empty, so no row is updated and the
                // status is still SUCCESS.
                ItemGroup artworksInfo = (ItemGroup)taskResult.getUser();
                List<FileAsset> serverAssets = new ArrayList<>();
                if( artworksInfo.getItems() != null &&
                        artworksInfo.getItems().size() > 0) {
                    for (Identifiable identifiable : artworksInfo.getItems())
                        serverAssets.add((FileAsset) identifiable);
                }

                artworkTable = new ArtworkTable();
                List<FileAsset> artworks = artworkTable.selectAll(sync.pack.database);
                artworkTable = new ArtworkTable();
                // Each stored artwork is matched by name against every server asset. Example:
                // local "bg" at revision 3 and server "bg" at revision 4 gives a stored row with
                // revision 4 and enabled set, which hasPendingItems and isUpToDate then count as
                // pending work. Equal revisions leave the row unchanged.
                for(FileAsset artwork : artworks) {
                    for(FileAsset serverAsset : serverAssets) {
                        if(artwork.getName().equals(serverAsset.getName())) {
                            if (artwork.getRevision() != serverAsset.getRevision()) {
                                artwork.setRevision(serverAsset.getRevision());
                                artwork.setEnabled(true);

                                artworkTable.update(artwork, sync.pack.database);
                            }
                        }
                    }
                }

                mergeResult.setStatus(ResultCode.SUCCESS);
                break;
        }
        return mergeResult;
    }

    protected void deliverResult(TaskResult taskResult) {
        callback.accept(taskResult);
    }

    @Override
    protected TaskResult doInBackground(TaskResult[] objects) {
        return mergeArtworkInfo(objects);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
