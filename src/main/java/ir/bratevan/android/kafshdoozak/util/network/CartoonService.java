/*
 * Starts cartoon list queries. Each public method refreshes the shared session, sets the action
 * string that CartoonPostTask appends to the endpoint, wraps its arguments in a request object,
 * and runs a new CartoonPostTask on the serial executor. The task reads query and session back
 * from this object on its worker thread, so both are set before the task starts.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.CartoonListRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.PagedRequest;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserEventRequest;
import ir.bratevan.frameroid.core.callback.Callback;

public class CartoonService {
    private static final String tag = CartoonService.class.getName();
    private final String baseUrl = "http://www.appserver.example/api/cartoon";
    String query;
    AppSession session;
    /**
     * Holds only the most recently started task, and each call replaces it.
     */
    private CartoonPostTask task;

    public void getEventCartoons(long eventId, long offset, long length, Callback<TaskResult> callback) {
        this.session = AppSession.getInstance();
        UserEventRequest userEventRequest = new UserEventRequest();
        userEventRequest.setEventId(Long.valueOf(eventId));
        userEventRequest.setOffset(Long.valueOf(offset));
        userEventRequest.setLength(Long.valueOf(length));
        // The action is stored on the service, not in the request, for CartoonPostTask to read.
        this.query = "?action=getEventCartoons";
        try {
            this.task = new CartoonPostTask(this, callback);
            this.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new PagedRequest[]{userEventRequest});
        } catch (Exception e) {
            // An AsyncTask instance can be executed only once, so the fallback builds a new task
            // instead of reusing the one whose executeOnExecutor call threw.
            this.task = new CartoonPostTask(this, callback);
            this.task.execute(new PagedRequest[]{userEventRequest});
            Log.e(tag, e.getMessage(), e);
        }
    }

    public void getUserCartoons(long offset, long length, Callback<TaskResult> callback) {
        this.session = AppSession.getInstance();
        UserEventRequest userEventRequest = new UserEventRequest();
        // This request names the current session user's email instead of an event id.
        userEventRequest.setUserEmail(this.session.getUserInfo().getEmail());
        userEventRequest.setOffset(Long.valueOf(offset));
        userEventRequest.setLength(Long.valueOf(length));
        this.query = "?action=getUserCartoons";
        try {
            this.task = new CartoonPostTask(this, callback);
            this.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new PagedRequest[]{userEventRequest});
        } catch (Exception e) {
            this.task = new CartoonPostTask(this, callback);
            this.task.execute(new PagedRequest[]{userEventRequest});
            Log.e(tag, e.getMessage(), e);
        }
    }

    /**
     * The caller builds the CartoonListRequest, and only the action and session are set here.
     */
    public void getSelectedCartoons(CartoonListRequest listRequest, Callback<TaskResult> callback) {
        this.session = AppSession.getInstance();
        this.query = "?action=getSelectedCartoons";
        try {
            this.task = new CartoonPostTask(this, callback);
            this.task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new PagedRequest[]{listRequest});
        } catch (Exception e) {
            this.task = new CartoonPostTask(this, callback);
            this.task.execute(new PagedRequest[]{listRequest});
        }
    }
}
