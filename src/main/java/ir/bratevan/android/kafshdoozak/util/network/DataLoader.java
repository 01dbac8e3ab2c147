/*
 * Starts the message tasks. loadMessages runs FetchMessagesTask, and markMessageRead runs
 * ReadMessageTask with the message id; each task reports to the given callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.callback.Callback;

public class DataLoader {
    private static final String tag = DataLoader.class.getName();

    AppSession session;
    public void loadMessages(Callback<TaskResult> callback) {
        // The current AppSession is stored on this object before the task is created with this
        // object as its owner.
        session = AppSession.getInstance();
        try {
            new FetchMessagesTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        catch (Exception ex) {
            new FetchMessagesTask(this, callback).execute();
        }
    }

    public void markMessageRead(Long id, Callback<TaskResult> callback) {
        session = AppSession.getInstance();
        try {
            // Falls back to execute() with a new task if queuing on the serial executor throws.
            new ReadMessageTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, id);
        }
        catch (Exception ex) {
            new ReadMessageTask(this, callback).execute(id);
        }
    }
}
