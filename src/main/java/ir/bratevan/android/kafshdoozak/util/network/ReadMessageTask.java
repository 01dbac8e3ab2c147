/*
 * Marks one message as read by sending its id in a GET query on a background thread. It reports
 * only a status, with no payload, to the callback on the UI thread. fetchReadMessage builds the
 * URL from the first id, authenticates with the DataLoader's session, and maps the server's status
 * codes one to one onto ResultCode values. Exceptions become ERROR or NETWORK_ERROR.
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

import ir.bratevan.frameroid.core.callback.Callback;

class ReadMessageTask extends AsyncTask<Long, Void, TaskResult> {

    private final String tag = ReadMessageTask.class.getName();

    /**
     * Its session provides the user's email and server key for the auth header.
     */
    final DataLoader owner;
    private final Callback<TaskResult> callback;

    ReadMessageTask(DataLoader dataLoader, Callback<TaskResult> callback) {
        this.owner = dataLoader;
        this.callback = callback;
    }

    protected TaskResult fetchReadMessage(Long... params) {
        TaskResult result = new TaskResult();
        HttpClient httpclient = new DefaultHttpClient();
        // The id must be passed as the first argument. The URL is built before the try, so a
        // missing argument is not turned into a status. A null id is written into the query as the
        // text null.
        HttpGet httpGet = new HttpGet(
                "http://www.storyserver.example/api/users/message?action=readMessage" + "&id=" + params[0]);
        try {

            httpGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.session.getUserInfo().getEmail(), owner.session.getUserInfo().getServerKey()));
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Cache-Control", "no-cache");

            // Execute HTTP GET request
            HttpResponse response = httpclient.execute(httpGet);

            // On 200 the body is not read. The 14xx codes are the server's own, so a standard 403
            // or 404 falls to the default as ERROR.
            switch (response.getStatusLine().getStatusCode()) {

                case 200:// success
                    result.setStatus(ResultCode.SUCCESS);
                    return result;


                case 1401:// unAuthorized
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    return result;

                case 1403: // no permission
                    result.setStatus(ResultCode.PERMISSION);
                    return result;

                case 1404:// not found
                    result.setStatus(ResultCode.NOT_FOUND);
                    return result;

                case 1405:  // invalid state
                    result.setStatus(ResultCode.INVALID_STATE);
                    return result;

                default:
                    result.setStatus(ResultCode.ERROR);
                    return result;

            }

        } catch (UnsupportedEncodingException uee) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e) {
            // I/O failures are the only case reported as NETWORK_ERROR.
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
    protected TaskResult doInBackground(Long... messageIds) {
        return fetchReadMessage(messageIds);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
