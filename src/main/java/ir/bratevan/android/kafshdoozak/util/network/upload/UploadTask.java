/*
 * Posts a cartoon file, with optional JSON metadata, to the convert service as multipart form data
 * and turns the reply into a TaskResult. doInBackground runs postCartoon on a background thread,
 * and onPostExecute hands the result through deliverResult to the callback on the main thread. The
 * endpoint depends on playerOnly, and the HTTP client is shut down on every exit path.
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import ir.bratevan.android.kafshdoozak.util.network.HeaderCrypto;
import ir.bratevan.android.kafshdoozak.util.network.HttpUtils;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.TextHolder;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

class UploadTask extends AsyncTask <UploadParams, Void, TaskResult> {

    private final String TAG = UploadTask.class.getName();
    private final Callback<TaskResult> callback;
    final CartoonUploader owner;

    public UploadTask(CartoonUploader owner, Callback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Uses only params[0]. Every outcome becomes a status in the returned result, and nothing is
     * thrown to the caller. Replies map to SUCCESS, SERVER_BUSY, PARSE_ERROR, PERMISSION or ERROR;
     * an IOException maps to NETWORK_ERROR and anything else to ERROR.
     */
    protected TaskResult postCartoon(UploadParams... params) {

        TaskResult result = new TaskResult();
        UploadParams param = params[0];
        HttpClient client = null;

        try {
            client = HttpClientFactory.createClient(240000, 20000);

            String url;
            // Example with cartoonId 7 and version 3: player-only posts to
            // "S/convert/player?cartoonId=7&version=3". Otherwise quality HIGH gives
            // "S/convert?cartoonId=7&version=3&quality=HIGH&isForVitrin=true", and a null quality
            // in that form throws and ends as ERROR.
            if(param.playerOnly) {
                url = param.serverUrl + "/convert/player?cartoonId=" + param.cartoonId + "&version=" + param.version;
            } else {
                url = param.serverUrl + "/convert?cartoonId=" + param.cartoonId + "&version=" + param.version + "&quality=" + param.quality.toString() + "&isForVitrin=true";
            }
            HttpPost post = new HttpPost(url);

            post.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(), null));
            post.setHeader("Cache-Control", "no-cache");

            MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
            multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartBuilder.setCharset(Charset.forName("UTF-8"));
            // The JSON part is added only when metadata is given, while the file part is always
            // added. A JSONException from toJson ends as ERROR.
            if(param.cartoonInfo != null) {
                multipartBuilder.addTextBody("cartoonInfo", param.cartoonInfo.toJson().toString(), ContentType.APPLICATION_JSON);
            }
            multipartBuilder.addBinaryBody("uploadedCartoon", new File(param.filePath));
            post.setEntity(multipartBuilder.build());

            HttpResponse response = client.execute(post);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    result.setStatus(ResultCode.SUCCESS);
                    // Only a 200 reply carries data: the whole body as text in a TextHolder.
                    TextHolder data = new TextHolder();
                    String resultData = HttpUtils.readEntityAsString(response.getEntity());
                    data.setValue(resultData);
                    result.setUser(data);
                    break;
                // Any code other than 200, 900, 902 and 1401 ends as ERROR, including 901 and 100.
                case 900:
                    result.setStatus(ResultCode.SERVER_BUSY);
                    break;
                case 902:
                    result.setStatus(ResultCode.PARSE_ERROR);
                    break;
                case 1401:
                    result.setStatus(ResultCode.PERMISSION);
                    break;
                case 901:
                    result.setStatus(ResultCode.ERROR);
                    break;
                case 100:
                    result.setStatus(ResultCode.ERROR);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
            }
        } catch (UnsupportedEncodingException encodingError) {
            // This catch must stay before the IOException one, because
            // UnsupportedEncodingException is its subclass and Java rejects an unreachable catch.
            Log.e(TAG, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException ioError) {
            Log.e(TAG, "IO Exception in AddCartoon");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable other) {
            Log.e(TAG, "Unknown Exception in AddCartoon", other);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // client is still null if createClient itself threw.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return result;
    }
    protected void deliverResult(TaskResult result) {
        // AsyncTask's own onPostExecute is empty, so in effect this only forwards the result to
        // the callback.
        super.onPostExecute(result);
        callback.accept(result);
    }

    @Override
    protected TaskResult doInBackground(UploadParams... params) {
        return postCartoon(params);
    }

    @Override
    protected void onPostExecute(TaskResult data) {
        deliverResult(data);
    }
}
