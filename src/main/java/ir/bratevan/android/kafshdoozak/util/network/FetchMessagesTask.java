/*
 * Fetches the current user's messages with a GET on a background thread and passes a TaskResult to
 * the callback on the UI thread. doInBackground delegates to fetchMessages, which authenticates
 * with the DataLoader's session and parses a 200 body into a UserMessageList stored in the result.
 * Other statuses and any exceptions are mapped to ResultCode values. onPostExecute hands the
 * result to the callback through deliverResult.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.model.data.UserMessageList;
import ir.bratevan.frameroid.core.callback.Callback;

class FetchMessagesTask extends AsyncTask<Void, Void, TaskResult> {

    private final String tag = FetchMessagesTask.class.getName();

    /**
     * Its session supplies the email and server key for the auth header. It is read from the
     * background thread.
     */
    final DataLoader owner;
    private final Callback<TaskResult> callback;

    FetchMessagesTask(DataLoader dataLoader, Callback<TaskResult> callback) {
        this.owner = dataLoader;
        this.callback = callback;
    }

    protected TaskResult fetchMessages(Void... params) {
        TaskResult result = new TaskResult();
        // A fresh client per call. The finally shuts it down even when a case returns early from
        // the switch.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(
                "http://www.storyserver.example/api/users/message");
        try {

            httpGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.session.getUserInfo().getEmail(), owner.session.getUserInfo().getServerKey()));
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Cache-Control", "no-cache");

            // Execute HTTP GET request
            HttpResponse response = httpclient.execute(httpGet);

            // Each case returns directly, so the trailing return is reached only after an
            // exception has been caught.
            switch (response.getStatusLine().getStatusCode()) {

                case 200:// success

                    String responseBody = HttpUtils.readEntityAsString(response.getEntity());

                    UserMessageList user = new UserMessageList();
                    // Malformed JSON throws JSONException here and is caught below as ERROR. The
                    // result never carries a half-built list, because setUser runs only after
                    // parsing.
                    user.fromJson(new JSONObject(responseBody));
                    result.setStatus(ResultCode.SUCCESS);
                    result.setUser(user);

                    return result;

                // 1401 is a server-specific code, not a standard HTTP status. A real 401 falls to
                // the default and becomes ERROR.
                case 1401:// unAuthorized
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    return result;

                default:
                    result.setStatus(ResultCode.ERROR);
                    return result;

            }

        } catch (UnsupportedEncodingException uee) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (JSONException e) {
            Log.e(tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e) {
            // This is the only branch that yields NETWORK_ERROR. Parse failures and unexpected
            // failures stay ERROR.
            Log.e(tag, "IO Exception in get packs");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable e) {
            Log.e(tag, "Unknown Exception in get Packs", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        return fetchMessages(voids);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
