/*
 * Starts a ConsumableBuyTask for one purchase request, first storing the session that the task
 * reads for its header.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyConsumableItemRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class ConsumableBuyer {
    AppSession app;

    public void buyConsumable(AppSession app,BuyConsumableItemRequest request, Callback<TaskResult> callback) {
        this.app = app;
        ConsumableBuyTask consumableBuyTask;
        try {
            consumableBuyTask = new ConsumableBuyTask(this, callback);
            // If executeOnExecutor throws, a new task is made, as one AsyncTask can run only once,
            // and started with execute().
            consumableBuyTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            // fall back to the default execute
            consumableBuyTask = new ConsumableBuyTask(this, callback);
            consumableBuyTask.execute(request);
        }
    }
}
