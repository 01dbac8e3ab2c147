/*
 * Starts event lookups. Each method refreshes the shared session, which the task reads on its
 * worker thread to build the auth header. It then runs EventsInfoTask or ValidEventsTask on the
 * serial executor. If that call throws, it runs a fresh task with execute instead. Both tasks also
 * log under the tag field.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.EventIdsRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class EventService {
    static final String tag = EventService.class.getName();
    AppSession session;

    public void getEventsInfo(EventIdsRequest eventIdsRequest, Callback<TaskResult> callback) {
        this.session = AppSession.getInstance();
        try {
            new EventsInfoTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                    new EventIdsRequest[]{eventIdsRequest});
        } catch (Exception e) {
            new EventsInfoTask(this, callback).execute(new EventIdsRequest[]{eventIdsRequest});
        }
    }

    public void getValidEvents(Callback<TaskResult> callback) {
        this.session = AppSession.getInstance();
        try {
            new ValidEventsTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            new ValidEventsTask(this, callback).execute(new Void[0]);
        }
    }
}
