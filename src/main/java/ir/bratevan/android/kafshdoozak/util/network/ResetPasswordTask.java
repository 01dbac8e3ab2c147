/*
 * Posts a password-reset request to the server in the background and reports only a status code.
 * doInBackground passes the request to sendResetRequest, and onPostExecute hands the TaskResult to
 * the callback on the main thread.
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
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ResetPasswordRequest;
import ir.bratevan.frameroid.core.callback.Callback;

class ResetPasswordTask extends AsyncTask<ResetPasswordRequest, Void, TaskResult> {
    final ResetPasswordRequester owner;

    private final Callback<TaskResult> callback;
    private final String TAG = ResetPasswordRequester.class.getName();

    ResetPasswordTask(ResetPasswordRequester owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Only the first request is sent, and at least one must be passed: its JSON is built before
     * the try, so an empty array throws out of this method. The result carries no payload, just a
     * status.
     */
    protected TaskResult sendResetRequest(ResetPasswordRequest... requests) {
        TaskResult result = new TaskResult();
        JSONObject jsonObject = requests[0].toJson();
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://www.appserver.example/api/users?action=reset");
        try {
            // The body is UTF-8 JSON, with the application/json content type set on the entity
            // rather than as a separate header.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            // The header is computed from HeaderCrypto.randomEmail() and a null key, not from
            // stored user settings as in the image download.
            post.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(),
                    null));
            post.setHeader("Cache-Control", "no-cache");
            stringEntity.setContentType("application/json");
            post.setEntity(stringEntity);

            HttpResponse response = httpClient.execute(post);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    result.setStatus(ResultCode.SUCCESS);
                    break;
                case 1404:
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
            }
        } catch (IOException ex) {
            Log.e(TAG, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Exception e) {
            Log.e(TAG, "Exception in user login", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // The client is shut down on every path, including after exceptions.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    @Override
    protected TaskResult doInBackground(ResetPasswordRequest... params) {
        return sendResetRequest(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
