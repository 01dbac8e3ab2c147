/*
 * Runs one sync round against the server in two parallel branches. The pack branch fetches pack
 * info through RequestService and then runs SyncTask, while the artwork branch fetches artwork
 * info through ImageSaver and then runs ArtworkSyncTask. The static flags isPackSyncing and
 * isArtworkSyncing guard each branch across instances, and each branch clears its flag when it
 * ends. When the second branch ends with success and packs or artworks are still enabled,
 * PackSyncer runs before finishSync. finishSync acts once per round and, on success, waits on
 * UpdateWaitTask before reporting. startSync must be called first because it sets the session, the
 * result and every callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.FileAsset;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.storage.ArtworkTable;
import ir.bratevan.android.kafshdoozak.storage.PackTable;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class ImageSync {

    static final String TAG = ImageSync.class.getName();

    /**
     * These are static, so a branch already running for any instance is not started twice. They
     * are volatile because callback code writes them as well as startSync.
     */
    static volatile boolean isPackSyncing = false;
    static volatile boolean isArtworkSyncing = false;

    /**
     * Round status: it starts as ERROR and is overwritten by a failed fetch or by finishSync's
     * argument.
     */
    TaskResult result;
    AppSession pack;

    Callback<TaskResult> packCallback;
    Callback<TaskResult> artworkCallback;
    private  Callback<TaskResult> progressCallback;
    Callback<TaskResult> finalCallback;
    /**
     * Set by the first finishSync of a round, so a later call, such as from the other branch,
     * returns early.
     */
    private boolean finished;


    /**
     * synchronized only serializes calls on the same instance. A branch whose flag is already set
     * is skipped. If both flags are set, nothing is launched and no callback fires.
     */
    public synchronized void startSync(final AppSession appSession,
                                       Callback<TaskResult> packCb,
                                       Callback<TaskResult> artWorkCb,
                                       Callback<TaskResult> progressCb,
                                       Callback<TaskResult> finalCb) {
        result = new TaskResult();
        finished = false;
        result.setStatus(ResultCode.ERROR);

        packCallback = packCb;
        artworkCallback = artWorkCb;
        progressCallback = progressCb;
        finalCallback = finalCb;

        pack = appSession;

        appSession.getRecentNames().clear();

        Log.i(TAG,"sync pack with server starts");
        if(!isPackSyncing) {
            isPackSyncing = true;
            final SyncTask task = new SyncTask(this, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult packResult) {
                    Log.i(TAG, "packSynchronizer is done, result is: " + packResult.getStatus());

                    // Reloads the session's items after SyncTask has run, so packCallback sees the
                    // synced state.
                    appSession.initialize();

                    packCallback.accept(packResult);
                    onImageSyncResult(packResult);
                }
            });
            Log.i(TAG,"get pack...");
            new RequestService().submitRequest(appSession.getUserInfo(), true,
                    null, true, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult packInfoResult) {
                    if (packInfoResult.getStatus() == ResultCode.SUCCESS) {
                        Log.i(TAG,"get pack is done successfully, packSynchronizer starts");
                        // The SyncTask is created fresh in each startSync because an AsyncTask can
                        // be executed only once.
                        task.execute(packInfoResult);
                    } else {
                        Log.i(TAG,"error in get pack");
                        // SyncTask never runs on this path, so the flag is cleared here, and
                        // finishSync ends the whole round even while the artwork branch may still
                        // be running.
                        isPackSyncing = false;
                        packCallback.accept(packInfoResult);
                        result.setStatus(packInfoResult.getStatus());
                        finishSync(result);
                    }
                }
            });
        }

        if(!isArtworkSyncing) {
            isArtworkSyncing = true;
            final ArtworkSyncTask artworkSyncTask = new ArtworkSyncTask(this, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult fileResult) {
                    Log.i(TAG,"artworkSynchronizer is done, result is: " + fileResult.getStatus());

                    artworkCallback.accept(fileResult);
                    onArtworkSyncResult(fileResult);
                }
            });
            Log.i(TAG,"get artworks...");
            new ImageSaver().saveImage(appSession.getUserInfo(), null, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult artworkInfoResult) {
                    if (artworkInfoResult.getStatus() == ResultCode.SUCCESS) {
                        Log.i(TAG,"artworks info get successfully, artworkSynchronizer starts");
                        // On success artworkCallback is called twice: once here with the fetched
                        // info, and again from ArtworkSyncTask's callback with the merge status.
                        artworkCallback.accept(artworkInfoResult);
                        artworkSyncTask.execute(artworkInfoResult);
                    } else {
                        Log.i(TAG,"erro in getting artworks info ");
                        isArtworkSyncing = false;
                        artworkCallback.accept(artworkInfoResult);
                        result.setStatus(artworkInfoResult.getStatus());
                        finishSync(result);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when no stored artwork is enabled and no pack in the session was enabled
     * at the start of the call. As a side effect, an enabled pack is disabled and saved when
     * hasEnabledItem is still false after its scenes, actors and resources are checked.
     * hasNoEnabledItem is set before that disabling happens. Example: one enabled pack with only
     * disabled children gives false on the first call, which disables the pack, and true on the
     * next call if no artwork is enabled.
     */
    public static boolean isUpToDate(AppSession appSession) {
        PackTable packTable = new PackTable(appSession.database);
        boolean hasNoEnabledItem = true;
        boolean hasEnabledItem = false;

        List<Pack> packs = appSession.getItems();
        for(Pack pack : packs) {
            if(pack.isEnabled()) {
                hasNoEnabledItem = false;
                if(!hasEnabledItem)
                    for (Scene scene : pack.getScenes()) {
                        if(scene.isEnabled()){
                            hasEnabledItem = true;
                            break;
                        }
                    }
                if(!hasEnabledItem)
                    for (Actor actor : pack.getActors()) {
                        if(actor.isEnabled()){
                            hasEnabledItem = true;
                            break;
                        }
                    }
                if(!hasEnabledItem)
                    for (PackResource packResource : pack.getResources()) {
                        if(packResource.isEnabled()){
                            hasEnabledItem = true;
                            break;
                        }
                    }
                if(!hasEnabledItem) {
                    pack.setEnabled(false);
                    packTable.update(pack, appSession.database);
                }
            }
        }

        //now pack update is done. check artwork
        ArtworkTable artworkTable = new ArtworkTable();
        // Any enabled artwork means downloads are still pending, so this returns false before the
        // pack result is considered.
        List<FileAsset> artworks = artworkTable.selectAll(appSession.database);
        for(FileAsset artwork: artworks) {
            if(artwork.isEnabled())
                return  false;
        }

        return hasNoEnabledItem;
    }

    /**
     * The branch clears its own flag first, so whichever branch finishes second sees both flags
     * false and starts the download step, while the first one to finish just returns. A failure
     * ends the round at once.
     */
    private void onImageSyncResult(TaskResult taskResult) {
        isPackSyncing = false;
        if (taskResult.getStatus() != ResultCode.SUCCESS) {
            finishSync(taskResult);
        } else if (!isPackSyncing && !isArtworkSyncing){
            if (hasPendingItems()) {
                Log.i(TAG,"image sync is start");
                progressCallback.accept(taskResult);
                new PackSyncer().syncPacks(pack, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult taskResult) {
                        finishSync(taskResult);
                    }
                });
            } else {
                finishSync(taskResult);
            }
        }
    }

    /**
     * Same as onImageSyncResult, for the artwork branch.
     */
    final void onArtworkSyncResult(TaskResult taskResult) {
        isArtworkSyncing = false;
        if (taskResult.getStatus() != ResultCode.SUCCESS) {
            finishSync(taskResult);
        } else if (!isPackSyncing && !isArtworkSyncing){
            if (hasPendingItems()) {
                progressCallback.accept(taskResult);
                new PackSyncer().syncPacks(pack, new Callback<TaskResult>() {
                    @Override
                    public void accept(TaskResult taskResult) {
                        finishSync(taskResult);
                    }
                });
            } else {
                finishSync(taskResult);
            }
        }
    }

    /**
     * Reloads the session and returns true if any pack is enabled, otherwise if any stored artwork
     * is enabled. Inside the loop, pack is the local Pack; after the loop, pack is the session
     * field again.
     */
    private boolean hasPendingItems()
    {
        pack.initialize();
        List<Pack> packs = pack.getItems();
        for(Pack pack : packs) {
            if(pack.isEnabled())
                return true;
        }

        //no enabled pack, check artworks
        ArtworkTable artworkTable = new ArtworkTable();
        List<FileAsset> fileAssets = artworkTable.selectAll(pack.database);
        for(FileAsset fileAsset : fileAssets) {
            if(fileAsset.isEnabled())
                return true;
        }
        return  false;
    }

    /**
     * The first call of a sync clears both guards, so a new startSync can begin, and alone
     * reports to finalCb.
     */
    final void finishSync(TaskResult taskResult){
        Log.i(TAG,"image sync finished with result : " + taskResult.getStatus());

        // Logging comes before the guard, so repeated calls still show up in the log.
        if (finished) return;
        finished = true;
        isPackSyncing = false;
        isArtworkSyncing = false;

        result.setStatus(taskResult.getStatus());

        // UpdateWaitTask runs on THREAD_POOL_EXECUTOR rather than the default serial executor, so
        // its polling of up to five minutes runs alongside other AsyncTasks instead of holding up
        // the serial queue.
        if(taskResult.getStatus() == ResultCode.SUCCESS) {
            new UpdateWaitTask(this, new Callback<TaskResult>() {
                @Override
                public void accept(TaskResult waitForItemsResult) {
                    finalCallback.accept(waitForItemsResult);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskResult);
        } else {
            finalCallback.accept(taskResult);
        }
    }
}
