/*
 * Uploads a new cartoon as a multipart POST on a background thread and hands the outcome to a
 * callback on the UI thread. doInBackground runs uploadCartoon, which sends the request's JSON
 * together with two files whose paths come from the owning PackDownloader. It then maps the HTTP
 * status to a ResultCode inside a TaskResult. onPostExecute passes that result through
 * deliverResult to the callback. Failures inside the request become statuses rather than
 * exceptions.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.AddCartoonRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.frameroid.core.callback.Callback;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

class CartoonUploadTask extends AsyncTask<AddCartoonRequest, Long, TaskResult> {

    private final String tag = CartoonUploadTask.class.getName();

    /**
     * Supplies the two file paths and the filesReady check. It is read from the worker thread
     * during the upload.
     */
    final PackDownloader owner;

    private Callback<TaskResult> callback;

    CartoonUploadTask(PackDownloader packDownloader, Callback<TaskResult> callback) {
        this.owner = packDownloader;
        this.callback = callback;
    }

    /**
     * Expects at least one request and uses only the first. Once inside the try, every path (each
     * switch case and each catch) sets a status, so callers can branch on the status alone.
     */
    protected TaskResult uploadCartoon(AddCartoonRequest... params) {

        TaskResult result;
        result = new TaskResult();
        AddCartoonRequest addCartoonRequest = params[0];
        AppSession session = AppSession.getInstance();

        // Client built for this single call. It is shut down in the finally, so no connection
        // outlives the task.
        HttpClient httpclient = HttpClientFactory.createClient(240000, 20000);
        try {

            HttpPost httppost = new HttpPost("http://www.storyserver.example/api/cartoon?action=addCartoon");
            // The auth header is derived from the current session user's email and server key.
            httppost.setHeader("KafshKey", HeaderCrypto.encryptHeader(session.getUserInfo().getEmail(), session.getUserInfo().getServerKey()));
            httppost.setHeader("Cache-Control", "no-cache");

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName("UTF-8"));
            builder.addTextBody("cartoonInfo", addCartoonRequest.toJson().toString(), ContentType.APPLICATION_JSON);

            // Checked after the JSON part is added but before any file is attached or anything is
            // sent. The thrown exception falls to the Throwable branch, so missing files end as
            // ERROR without a network call.
            if (!owner.filesReady())
                throw new RuntimeException("cartoonZipPath is empty!");

            // sourcePath is sent as the cartoonFile part and targetPath as the cartoonSnapshot
            // part.
            builder.addBinaryBody("cartoonFile", new File(owner.sourcePath));
            builder.addBinaryBody("cartoonSnapshot", new File(owner.targetPath));

            httppost.setEntity(builder.build());

            HttpResponse response = httpclient.execute(httppost);

            int statusCode = response.getStatusLine().getStatusCode();
            // Both 200 and 201 parse the body as a Cartoon. The 14xx codes are the server's own
            // and map one to one onto ResultCode values. Anything else, for example 500 or a
            // standard 403, becomes ERROR.
            switch (statusCode) {

                case 200: // success
                case 201: // created

                    String responseBody = HttpUtils.readEntityAsString(response.getEntity());
                    // A body that is not a JSON object throws here and ends as ERROR through the
                    // Throwable branch. No partial Cartoon is set on the result, because setUser
                    // has not run yet.
                    JSONObject cartoonJson = new JSONObject(responseBody);

                    Cartoon cartoonCreated = new Cartoon();

                    cartoonCreated.fromJson(cartoonJson);

                    result.setUser(cartoonCreated);
                    result.setStatus(ResultCode.SUCCESS);

                    break;

                case 1403: // no permission
                    result.setStatus(ResultCode.PERMISSION);
                    break;

                case 1404: // not found
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;

                case 1405: // invalid state

                    result.setStatus(ResultCode.INVALID_STATE);

                    break;

                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }

        } catch (UnsupportedEncodingException uee) {
            // UnsupportedEncodingException is a subclass of IOException, so it has to be caught
            // first. It is reported as ERROR rather than NETWORK_ERROR.
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException ioe) {
            Log.e(tag, "IO Exception in AddCartoon");
            // Transport failures, such as a timeout or a lost connection, are the only case
            // reported as NETWORK_ERROR.
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable t) {
            Log.e(tag, "Unknown Exception in AddCartoon", t);
            result.setStatus(ResultCode.ERROR);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Runs on the UI thread via onPostExecute. The base onPostExecute is called before the
     * callback receives the result.
     */
    protected void deliverResult(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        callback.accept(taskResult);
    }

    @Override
    protected TaskResult doInBackground(AddCartoonRequest... addCartoonRequests) {
        return uploadCartoon(addCartoonRequests);
    }

    @Override
    protected void onPostExecute(TaskResult taskResult) {
        deliverResult(taskResult);
    }
}
