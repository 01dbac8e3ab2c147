/*
 * Starts a UserRegisterTask for one sign-up request on the serial executor, retrying with execute
 * if executeOnExecutor throws.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.frameroid.core.callback.Callback;

public class SignUpClient {

    private static final String tag = SignUpClient.class.getName();

    /**
     * Ends with an open action= parameter, so it is not a complete URL on its own.
     */
    String baseUrl = "http://www.storyserver.example/api/users?action=";

    public void signUp(SignUpRequest request, Callback<TaskResult> callback) {
        try {
            new UserRegisterTask(this, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request);
        } catch (Exception e) {
            new UserRegisterTask(this, callback).execute(request);
        }
    }
}
