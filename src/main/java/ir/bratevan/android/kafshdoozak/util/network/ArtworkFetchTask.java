/*
 * Fetches a list of artwork file descriptions for one ImageSaveRequest on a background thread.
 * doInBackground hands the first execute argument to fetch, which sends an authenticated GET,
 * turns the JSON reply into FileAsset objects inside an ItemGroup, and maps the status code or any
 * exception to a ResultCode in a TaskResult. onPostExecute then gives that TaskResult to the
 * callback on the main thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.FileAsset;
import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArtworkFetchTask extends AsyncTask {
    private final String tag = ArtworkFetchTask.class.getName();
    private final Callback<TaskResult> callback;
    final ImageSaver owner;

    ArtworkFetchTask(ImageSaver imageSaver, Callback<TaskResult> callback) {
        this.owner = imageSaver;
        this.callback = callback;
    }

    /**
     * Only requests[0] is used, and it must exist. The request and URL are built before the try
     * block, so an exception there leaves fetch instead of becoming an ERROR result.
     */
    protected TaskResult fetch(ImageSaveRequest... requests) {
        TaskResult result = new TaskResult();
        ImageSaveRequest request = requests[0];
        HttpClient httpClient = HttpClientFactory.createClient();
        // The id query is added only when getPosition() is non-null. A position of 7 yields the
        // artworks endpoint followed by ?id=7, while null leaves the bare endpoint.
        HttpGet httpGet = new HttpGet("http://www.appserver.example/api/artworks"
                .concat(request.getPosition() == null ? "" : "?id=" + request.getPosition()));
        try {
            // The header value is produced by HeaderCrypto.encryptHeader from the source user's
            // email and server key.
            httpGet.setHeader("KafshKey",
                    HeaderCrypto.encryptHeader(request.getSource().getEmail(), request.getSource().getServerKey()));
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Cache-Control", "no-cache");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            switch (httpResponse.getStatusLine().getStatusCode()) {
                case 200:
                    FileAsset artwork;
                    List arrayList = new ArrayList();
                    // The body must be a JSON object holding an artworkInfos array. A missing key
                    // or bad element throws JSONException, which is reported as ERROR. An empty
                    // array yields SUCCESS with an empty group.
                    JSONArray jSONArray = new JSONObject(HttpUtils.readEntityAsString(
                            httpResponse.getEntity())).getJSONArray("artworkInfos");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        artwork = new FileAsset();
                        artwork.parseJson(jSONArray.getJSONObject(i));
                        arrayList.add(artwork);
                    }
                    result.setStatus(ResultCode.SUCCESS);
                    ItemGroup itemGroup = new ItemGroup();
                    itemGroup.setItems(arrayList);
                    result.setUser(itemGroup);
                    break;
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException extends IOException, so Java requires this clause to
            // come before the IOException one.
            Log.e(this.tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (JSONException e2) {
            Log.e(this.tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e3) {
            Log.e(this.tag, "IO Exception in get packs");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable th) {
            Log.e(this.tag, "Unknown Exception in get Packs", th);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // Each call creates its own client, so shutting down its connection manager here
            // releases its connections on every path, failures included.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void deliverResult(TaskResult taskResult) {
        this.callback.accept(taskResult);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // Only objArr[0] is passed on, so any further requests given to execute are ignored.
        return fetch((ImageSaveRequest) objArr[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((TaskResult) obj);
    }
}
