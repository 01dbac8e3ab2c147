/*
 * Starts a PackBuyTask for one pack purchase, keeping the user whose e-mail and server key the
 * task signs its request with.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyPackRequest;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * does the whole buy pack process in network
 */
public class PackBuyer {
    private static final String tag = PackBuyer.class.getName();
    User context;

    public void buyPack(User context, BuyPackRequest req, Callback<TaskResult> callback) {
        this.context = context;
        PackBuyTask packBuyTask;
        try {
            packBuyTask = new PackBuyTask(this, callback);
            // A failed executeOnExecutor leads to a fresh task, since an AsyncTask runs only once,
            // which is then started with execute().
            packBuyTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, req);
        } catch (Exception e) {
            // fall back to the default execute
            packBuyTask = new PackBuyTask(this, callback);
            packBuyTask.execute(req);
        }
    }
}
