package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Starts the {@link AsyncTask} that downloads the images of a pack.
 */
public class PackDownloader2 {

    private static final String tag = PackDownloader2.class.getName();
    public String urlTemplate = "http://www.storyserver.example/api/image/packs?packName={PACK_NAME}&rev={REV}&hasDetail={HAS_DETAIL}";
    AppSession appContext;

    /**
     * Fills {@link #urlTemplate} with the pack's name, revision and hasDetail state,
     * then starts the download.
     *
     * @param pack       The pack containing resources to fetch
     * @param appSession The session used by the task
     * @param callback   A callback for when the task is finished
     */
    public void fetchPacks(Pack pack, AppSession appSession, Callback<TaskResult> callback) {

        urlTemplate = urlTemplate.replace("{PACK_NAME}", pack.getName());
        urlTemplate = urlTemplate.replace("{REV}", String.valueOf(pack.getRevision()));
        urlTemplate = urlTemplate.replace("{HAS_DETAIL}", String.valueOf(pack.isAccessible()));

        appContext = appSession;

        try {
            new PackImageTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pack);
        } catch (Exception e) {
            Log.e(tag, "error occurred in executing async task", e);
            new PackImageTask(this, callback).execute(pack);
        }
    }

}
