/*
 * Fetches a user's profile from the server on a background thread and hands the outcome to a
 * callback on the main thread. The caller passes a User whose email selects the record and,
 * together with the server key, signs the KafshKey header. A 200 reply is parsed into the model
 * data User type and placed in the result. Other status codes and caught exceptions become a
 * ResultCode instead.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Simply fire an async task to load user information from the server
 *
 */
class UserInfoTask extends AsyncTask<User, Void, TaskResult> {
    private final String tag = UserInfoTask.class.getName();
    final UserInfoLoader owner;
    private final Callback<TaskResult> callback;

    UserInfoTask(UserInfoLoader owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Only users[0] is read, so at least one user must be passed. A null entry would fail while
     * the URL is built, before the try block.
     */
    protected TaskResult fetchUserInfo(User... users) {
        TaskResult result = new TaskResult();
        User u = users[0];
        HttpClient httpClient = new DefaultHttpClient();
        // The email is URL-encoded so that characters such as + or @ survive in the query string.
        String userText = "https://www.app-backend.example/api/users?" + "action" + "=" + "getUserInfo" + "&email=" + Uri.encode(u.getEmail());
        HttpGet userGet = new HttpGet(userText);

        try {
            userGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(u.getEmail(), u.getServerKey()));
            userGet.setHeader("Content-Type", "application/json");
            userGet.setHeader("Cache-Control", "no-cache");

            HttpResponse response = httpClient.execute(userGet);
            // 1401 maps to UNAUTHORIZED and 1404 to NOT_FOUND. Any other code besides 200 becomes
            // ERROR.
            switch (response.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:
                    String content = HttpUtils.readEntityAsString(response.getEntity());
                    // This is fully qualified because the imported User is a different class. The
                    // reply is parsed into the model data User.
                    ir.bratevan.android.kafshdoozak.util.model.data.User u1 =
                            ir.bratevan.android.kafshdoozak.util.model.data.User.fromJson(new JSONObject(content));
                    result.setStatus(ResultCode.SUCCESS);
                    result.setUser(u1);
                    break;
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                case 1404:
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        }
        catch (JSONException jEx) {
            Log.e(tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);
        }
        catch (IOException ioEx) {
            // I/O failures are reported as NETWORK_ERROR. Parse and other failures become ERROR.
            Log.e(tag, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);
        }
        catch (Exception ex) {
            Log.e(tag, "Exception in user login", ex);
            result.setStatus(ResultCode.ERROR);
        }
        finally {
            // Shutting down the connection manager in finally releases the per-call client's
            // connections on every path.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    protected TaskResult doInBackground(User... params) {
        return fetchUserInfo(params);
    }

    protected void onPostExecute(TaskResult result) {
        // Runs on the main thread after the background work, so the callback receives the result
        // there.
        deliverResult(result);
    }

}
