/*
 * Posts a cartoon search request as JSON on a worker thread and delivers the parsed CartoonList,
 * or a failure status, to the callback on the main thread. Credentials for the KafshKey header
 * come from the AppSession that CartoonLoader stores before starting the task, so the task depends
 * on that field being set first. Only HTTP 200 yields data. The server's unauthorized status maps
 * to UNAUTHORIZED, IO failures give NETWORK_ERROR, and every other status or exception gives
 * ERROR.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.UserSearchRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonList;
import ir.bratevan.frameroid.core.callback.Callback;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class FindCartoonTask extends AsyncTask<UserSearchRequest, Void, TaskResult> {
    // ////////////////////////////////////////////////////////////////////////////////
    // Entities
    // ////////////////////////////////////////////////////////////////////////////////
    private final String tag = FindCartoonTask.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////
    // handlers
    // ////////////////////////////////////////////////////////////////////////////////
    private final Callback<TaskResult> callback;


    // ////////////////////////////////////////////////////////////////////////////////
    // Ctor
    // ////////////////////////////////////////////////////////////////////////////////
    final CartoonLoader owner;

    FindCartoonTask(CartoonLoader owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    protected TaskResult requestCartoons(UserSearchRequest... _request) {
        // Only the first parameter is used, and CartoonLoader passes exactly one request per task.
        UserSearchRequest request = _request[0];

        TaskResult result = new TaskResult();
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://www.app-server.example/api/cartoon?action=find");
        try {
            // The email and server key are read from the session's current user info when the task
            // runs, not when it was created.
            String key = HeaderCrypto.encryptHeader(owner.session.getUserInfo().getEmail(), owner.session.getUserInfo().getServerKey());
            post.setHeader("KafshKey", key);

            post.setHeader("Content-Type", "application/json");
            post.setHeader("Cache-Control", "no-cache");
            // The request is serialized as UTF-8 and typed as JSON, matching the Content-Type
            // header set above.
            StringEntity nameValuePair = new StringEntity(request.toJson().toString(), "UTF-8");
            nameValuePair.setContentType("application/json");
            post.setEntity(nameValuePair);
            HttpResponse response = client.execute(post);

            String temp;
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    HttpEntity entity = response.getEntity();
                    temp = HttpUtils.readEntityAsString(entity);
                    CartoonList cartoonList = new CartoonList();
                    // SUCCESS is set only after fromJson returns, so a JSONException from parsing
                    // leaves the result to the ERROR handler below.
                    cartoonList.fromJson(new JSONObject(temp));
                    result.setStatus(ResultCode.SUCCESS);
                    result.setUser(cartoonList);
                    break;
                // server status for an unauthorized request
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }

        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);

        } catch (JSONException e) {
            Log.e(tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);

        } catch (IOException e) {
            Log.e(tag, "IO Exception in post packs");
            result.setStatus(ResultCode.NETWORK_ERROR);

        } catch (Throwable e) {
            Log.e(tag, "Unknown Exception in post Packs", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // A new client is built per request, and its connection manager is shut down here
            // whether the call succeeded or failed.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * This runs through onPostExecute, so the callback runs on the main thread.
     */
    protected void deliverResult(TaskResult result) {
        callback.accept(result);

    }

    @Override
    protected TaskResult doInBackground(UserSearchRequest... voids) {
        return requestCartoons(voids);
    }

    @Override
    protected void onPostExecute(TaskResult aVoid) {
        deliverResult(aVoid);
    }
}
