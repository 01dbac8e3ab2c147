/*
 * Refreshes the session read by EventStatisticsTask and starts that task for one event id on the
 * serial executor. If that call throws, it runs a new task with execute.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class EventStatisticsService {
    private static final String tag = EventStatisticsService.class.getName();
    AppSession session;

    public void getEventStatistics(long eventId, Callback<TaskResult> callback) {
        try {
            this.session = AppSession.getInstance();
            // eventId is boxed into the Long[] that the task casts back in doInBackground.
            new EventStatisticsTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[]{eventId});
        } catch (Exception e) {
            new EventStatisticsTask(this, callback).execute(new Long[]{Long.valueOf(eventId)});
        }
    }
}
