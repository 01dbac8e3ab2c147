/*
 * Downloads a batch of images in the background, stores each one on local storage, and reports one
 * combined result. doInBackground passes the requests to fetchAll, which calls fetchImage for each
 * in order and writes every good image before moving on; onPostExecute then hands the result to
 * the callback. fetchImage reads the email and server key from the owning ImageDownloader2's
 * settings, so downloadAll must set them before the task runs.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.codec.DataDecoder;
import ir.bratevan.android.kafshdoozak.util.model.data.RawData;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageRequest;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * The task takes image requests as input, publishes no progress, and returns a single TaskResult
 * for the whole batch.
 */
class ImageDownloadTask extends AsyncTask<ImageRequest, Void, TaskResult> {
    final ImageDownloader2 owner;

    private Callback<TaskResult> callback;

    public ImageDownloadTask(ImageDownloader2 owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * The result starts as ERROR, so any path that misses the success branch reports failure. Only
     * on SUCCESS does it carry the image bytes, as RawData in its user slot.
     */
    private TaskResult fetchImage(ImageRequest imageRequest) {
        TaskResult result = new TaskResult();
        result.setStatus(ResultCode.ERROR);
        // The placeholders are filled from the type's folder name and the resource name; for
        // example, SCENE puts scene in front of the _V2 suffix.
        String address = "http://www.appserver.example/api/image/{image_type}_V2/{image_name}"
                .replace("{image_type}", imageRequest.getImageType().getFolderName())
                .replace("{image_name}", imageRequest.getItem().getName());

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(address);
        try {
            get.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.settings.getEmail(),
                    owner.settings.getServerKey()));
            get.setHeader("Content-Type", "application/json");
            get.setHeader("Cache-Control", "no-cache");

            HttpResponse response = httpClient.execute(get);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    String imageResultString = HttpUtils.readEntityAsString(response.getEntity());
                    JSONObject imageJson = new JSONObject(imageResultString);
                    // The body is JSON whose imageData string is decoded to bytes by DataDecoder.
                    // The bytes are kept only if HeaderCrypto.md5Hex of them equals messageDigest.
                    byte[] imageData = DataDecoder.decode((String) imageJson.get("imageData"));
                    String checkSum = (String) imageJson.get("messageDigest");
                    // verify the image against the digest sent by the server
                    if(checkSum.equals(HeaderCrypto.md5Hex(imageData))) {
                        RawData data = new RawData();
                        data.setData(imageData);
                        result.setUser(data);
                        result.setStatus(ResultCode.SUCCESS);
                    }else{
                        Log.i(ImageDownloader2.TAG, "image is corrupted for path: " + address);
                        result.setStatus(ResultCode.ERROR);
                    }
                    // The entity is consumed only on this path; other status codes leave it to the
                    // connection manager shutdown in finally.
                    response.getEntity().consumeContent();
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
        } catch (UnsupportedEncodingException ex) {
            Log.e(ImageDownloader2.TAG, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException ex) {
            Log.e(ImageDownloader2.TAG, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Exception e) {
            Log.e(ImageDownloader2.TAG, "Exception in user login", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * An empty request list returns SUCCESS. The first download or write failure sets ERROR and
     * stops the loop, so images already written stay on disk and later requests are never tried.
     * Specific codes from fetchImage, such as NOT_FOUND, all collapse into ERROR.
     */
    protected TaskResult fetchAll(ImageRequest... requests) {
        TaskResult result = new TaskResult();
        result.setStatus(ResultCode.SUCCESS);
        for (ImageRequest imageRequest : requests) {
            TaskResult requestResult = fetchImage(imageRequest);
            if(requestResult.getStatus() == ResultCode.SUCCESS){
                try {
                    // The storage target comes from the request's Resource, and the stream is
                    // closed even when the write fails.
                    OutputStream os = AppSession.getInstance().context.getStorage().openOutput(imageRequest.getItem());
                    try {
                        os.write(((RawData) requestResult.getUser()).getData());
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    result.setStatus(ResultCode.ERROR);
                    Log.e(ImageDownloader2.TAG, "error in writing externalPackMember image data on disk");
                    break;
                }
            }else{
                result.setStatus(ResultCode.ERROR);
                break;
            }
        }
        return result;
    }

    /**
     * Called from onPostExecute, so it runs on the main thread. The default AsyncTask hook runs
     * first, then the callback receives the batch result.
     */
    protected void deliverResult(TaskResult result) {
        super.onPostExecute(result);
        callback.accept(result);
    }

    @Override
    protected TaskResult doInBackground(ImageRequest... params) {
        return fetchAll(params);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
