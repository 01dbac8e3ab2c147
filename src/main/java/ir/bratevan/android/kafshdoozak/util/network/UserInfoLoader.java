/*
 * Launches a UserInfoTask for the given user on the serial executor, falling back to execute()
 * with a new task if that throws. The outcome reaches the callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

public class UserInfoLoader {
    private static final String tag = UserInfoLoader.class.getName();

    public void loadUserInfo(User user, Callback<TaskResult> callback) {
        try {
            new UserInfoTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, user);
        }
        catch (Exception ex) {
            new UserInfoTask(this, callback).execute(user);
        }
    }
}
