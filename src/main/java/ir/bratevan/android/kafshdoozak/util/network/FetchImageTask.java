/*
 * Fetches one image over HTTP GET on a worker thread and turns the JSON reply into a TaskResult
 * for the callback on the main thread. The request carries a KafshKey header built from the email
 * and server key of the User held by the owning ImageDownloader. A reply is accepted only if its
 * decoded image bytes match the digest sent beside them; the bytes then travel in a RawData as the
 * result's payload. Server-specific status codes map onto ResultCode values, and the client is
 * shut down whatever the outcome.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ir.bratevan.android.kafshdoozak.util.codec.DataDecoder;
import ir.bratevan.android.kafshdoozak.util.model.data.RawData;
import ir.bratevan.frameroid.core.callback.Callback;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class FetchImageTask extends AsyncTask<Void, Void, TaskResult> {
    // ////////////////////////////////////////////////////////////////////////////////
    // Entities
    // ////////////////////////////////////////////////////////////////////////////////
    private String url = null;
    private final String tag = FetchImageTask.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////
    // handlers
    // ////////////////////////////////////////////////////////////////////////////////
    private final Callback<TaskResult> callback;


    // ////////////////////////////////////////////////////////////////////////////////
    // Ctor
    // ////////////////////////////////////////////////////////////////////////////////
    final ImageDownloader owner;

    public FetchImageTask(ImageDownloader signInClient, Callback callback, String url) {
        owner = signInClient;
        this.callback = callback;
        this.url = url;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // core methods
    // ////////////////////////////////////////////////////////////////////////////////
    protected TaskResult fetchImage(Void... voids) {
        // The status stays null until one of the branches below sets it, and every switch branch
        // and catch sets one.
        TaskResult result = new TaskResult();
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            // owner.listener is read here on the worker thread, so it holds the User given to the
            // latest downloadImage call at the moment this runs.
            get.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.listener.getEmail(), owner.listener.getServerKey()));
            get.setHeader("Content-Type", "application/json");
            get.setHeader("Cache-Control", "no-cache");
            HttpResponse response = client.execute(get);
            HttpEntity entity;
            String temp;
            JSONObject jObject;
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    entity = response.getEntity();
                    temp = HttpUtils.readEntityAsString(entity);
                    jObject = new JSONObject(temp);
                    // A missing key or a non-string value throws here and is caught by the generic
                    // Exception handler below, which gives ERROR.
                    byte[] rawData = DataDecoder.decode((String) jObject.get("imageData"));
                    // The image is accepted only when the digest string from the reply equals
                    // HeaderCrypto.md5Hex of the decoded bytes. Otherwise it is logged and
                    // reported as ERROR.
                    if (((String) jObject.get("messageDigest")).equals(HeaderCrypto.md5Hex(rawData))) {
                        RawData holder = new RawData();
                        holder.setData(rawData);
                        result.setUser(holder);
                        result.setStatus(ResultCode.SUCCESS);
                    } else {
                        Log.i(tag, "image is corrupted for path: " + url);
                        result.setStatus(ResultCode.ERROR);

                    }
                    response.getEntity().consumeContent();
                    break;
                // server status for an unauthorized request
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                // server status for a missing image
                case 1404:
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);

        } catch (IOException e) {
            Log.e(tag, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);

        } catch (Exception e) {
            Log.e(tag, "Exception in user login", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // Each call builds its own DefaultHttpClient, so its connection manager is shut down
            // here on every exit path.
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);

    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        return fetchImage(voids);
    }

    @Override
    protected void onPostExecute(TaskResult aVoid) {
        deliverResult(aVoid);
    }


}
