/*
 * Sends a login request as a JSON POST on a background thread and turns the server's reply into a
 * TaskResult. doInBackground calls postAuth, which builds the request, maps the status code to a
 * ResultCode and, on 200, parses the body into a User. onPostExecute then passes that result to
 * the callback on the main thread. Failures inside the request are caught and recorded as a status
 * instead of being thrown to the caller.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.CredentialsRequest;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Simply fire an async task to authenticate the user on the server
 *
 */
class AuthTask extends AsyncTask<CredentialsRequest,Void,TaskResult> {
    private final String tag = AuthTask.class.getName();
    final AuthLoader owner;
    private final Callback<TaskResult> callback;

    AuthTask(AuthLoader owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Only the first credentials object is used, and the array must hold at least one because
     * credentials[0] is read before the try block. A new HTTP client is created on each call, and
     * its connection manager is shut down in finally whether the request succeeds or fails.
     */
    protected TaskResult postAuth(CredentialsRequest... credentials) {
        TaskResult taskResult = new TaskResult();
        JSONObject authReqJson = credentials[0].toJson();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost http = new HttpPost("https://www.app-backend.example/api/users?action=auth");
        try {
            StringEntity params = new StringEntity(authReqJson.toString(), HTTP.UTF_8);
            // The KafshKey header is built from HeaderCrypto.randomEmail() with a null second
            // argument. The other tasks here pass the signed-in user's email and server key
            // instead.
            http.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(), null));
            http.setHeader("Cache-Control", "no-cache");
            params.setContentType("application/json");
            http.setEntity(params);
            HttpResponse response = httpClient.execute(http);
            // A 200 reply is read in full and parsed as a User. 1401 maps to UNAUTHORIZED and 1404
            // to NOT_FOUND. Any other code, including other 2xx codes, becomes ERROR.
            switch (response.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:
                    String content = HttpUtils.readEntityAsString(response.getEntity());
                    User u = User.fromJson(new JSONObject(content));
                    taskResult.setStatus(ResultCode.SUCCESS);
                    taskResult.setUser(u);
                    break;
                case 1401:
                    taskResult.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                case 1404:
                    taskResult.setStatus(ResultCode.NOT_FOUND);
                    break;
                default:
                    taskResult.setStatus(ResultCode.ERROR);
            }
        }
        catch (JSONException jEx) {
            Log.e(tag, "Cannot extract user from content");
            taskResult.setStatus(ResultCode.ERROR);
        }
        catch (IOException ioEx) {
            // I/O failures are reported as NETWORK_ERROR, so callers can tell them apart from JSON
            // and other failures, which become ERROR.
            Log.e(tag, "IO Exception in user login");
            taskResult.setStatus(ResultCode.NETWORK_ERROR);
        }
        catch (Exception ex) {
            Log.e(tag, "Exception in user login", ex);
            taskResult.setStatus(ResultCode.ERROR);
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
        return taskResult;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    protected TaskResult doInBackground(CredentialsRequest... params) {
        return postAuth(params);
    }

    /**
     * AsyncTask runs this on the main thread after doInBackground returns, so the callback is
     * invoked there.
     */
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }

}
