/*
 * Builds a cartoon action URL from the base address, an action word and the cartoon id, and passes
 * it with the matching CartoonAction and the caller's callback to a new CartoonActionTask started
 * on the serial executor.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonRequester {
    /**
     * Replaced on every request before its task is built, so it holds the session of the latest
     * call.
     */
    AppSession app;
    private String baseUrl = "https://www.app-server.example/api/cartoon?action=";

    /**
     * The task gets this requester, so the session field is set first. If executeOnExecutor
     * throws, a fresh task is built, because an AsyncTask instance can run only once, and started
     * with execute().
     */
    private void startRequest(AppSession app, Callback<TaskResult> callback, String url, CartoonAction action) {
        this.app = app;
        CartoonActionTask cartoonActionTask;
        try {
            cartoonActionTask = new CartoonActionTask(this, callback, url, action);
            cartoonActionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            // fall back to the default execute
            cartoonActionTask = new CartoonActionTask(this, callback, url, action);
            cartoonActionTask.execute(new Void[0]);
        }
    }

    /**
     * increases view, on the cartoon specified
     */
    public void increaseView(AppSession app, long id, Callback<TaskResult> callback) {
        // For id 42 the URL is baseUrl followed by increaseCartoonView&cartoonId=42.
        startRequest(app, callback, baseUrl +
                "increaseCartoonView&cartoonId=" + id, CartoonAction.INCREASE_VIEW);
    }

    /**
     * True goes to increaseLike and false to decreaseLike.
     */
    public void setLike(AppSession app, long id, boolean liked, Callback<TaskResult> callback) {
        if (liked)
            increaseLike(app, id, callback);
        else
            decreaseLike(app, id, callback);
    }

    public void increaseLike(AppSession app, long id, Callback<TaskResult> callback) {
        startRequest(app, callback, baseUrl +
                "increaseCartoonLike&cartoonId=" + id, CartoonAction.INCREASE_LIKE);
    }

    public void decreaseLike(AppSession app, long id, Callback<TaskResult> callback) {
        startRequest(app, callback, baseUrl +
                "decreaseCartoonLike&cartoonId=" + id, CartoonAction.DECREASE_LIKE);
    }

    public void isLikedByUser(AppSession app, long id, Callback<TaskResult> callback) {
        startRequest(app, callback, baseUrl +
                "isCartoonLikeByUser&cartoonId=" + id, CartoonAction.IS_LIKED_BY_USER);
    }
}
