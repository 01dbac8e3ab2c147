/*
 * Posts a paged cartoon query on a background thread and reports the parsed cartoons through a
 * Callback. The endpoint action and the user session are not arguments. postCartoon reads the
 * query string and session from the owning CartoonService when it runs, so the service must set
 * them before it starts the task. The reply's cartoonInfoList array becomes Cartoon objects in an
 * ItemGroup, and status codes and exceptions are mapped to ResultCode values in the returned
 * TaskResult.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.PagedRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CartoonPostTask extends AsyncTask {
    private final String tag = CartoonPostTask.class.getName();
    private final Callback<TaskResult> callback;
    final CartoonService service;

    /**
     * Only requests[0] is sent, and its toJson output becomes a UTF-8 JSON body.
     */
    protected TaskResult postCartoon(PagedRequest... requests) {
        TaskResult result = new TaskResult();
        HttpClient httpClient = HttpClientFactory.createClient();
        try {
            PagedRequest request = requests[0];
            StringEntity stringEntity = new StringEntity(request.toJson().toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            // service.query is read here on the worker thread, not when the task is created. The
            // action sent is whatever the service holds at this moment.
            HttpPost httpPost = new HttpPost("http://www.appserver.example/api/cartoon" + this.service.query);
            // The header is rebuilt for every request from the current session user's email and
            // server key.
            httpPost.setHeader("KafshKey",
                    HeaderCrypto.encryptHeader(this.service.session.getUserInfo().getEmail(), this.service.session.getUserInfo().getServerKey()));
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Cache-Control", "no-cache");
            httpPost.setEntity(stringEntity);
            HttpResponse execute = httpClient.execute(httpPost);
            String readEntityAsString;
            int i;
            // the server reports failures with 14xx status codes
            switch (execute.getStatusLine().getStatusCode()) {
                // On 200 the body must be an object with a cartoonInfoList array, and each element
                // is filled in through Cartoon.fromJson.
                case 200:
                    List arrayList = new ArrayList();
                    readEntityAsString = HttpUtils.readEntityAsString(execute.getEntity());
                    JSONArray jSONArray = new JSONObject(readEntityAsString).getJSONArray("cartoonInfoList");
                    // An empty array skips the loop, and the result is still SUCCESS with an empty
                    // ItemGroup.
                    if (jSONArray.length() > 0) {
                        for (i = 0; i < jSONArray.length(); i++) {
                            Cartoon cartoon = new Cartoon();
                            cartoon.fromJson(jSONArray.getJSONObject(i));
                            arrayList.add(cartoon);
                        }
                    }
                    ItemGroup itemGroup = new ItemGroup();
                    itemGroup.setItems(arrayList);
                    result.setUser(itemGroup);
                    result.setStatus(ResultCode.SUCCESS);
                    break;
                // Besides 1401, this endpoint also maps 1403, 1404, 1405 and 1409 to their own
                // codes. Any other status, including a 2xx other than 200 such as 201, falls to
                // ERROR.
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                case 1404:
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;
                case 1403:
                    result.setStatus(ResultCode.PERMISSION);
                    break;
                case 1405:
                    result.setStatus(ResultCode.INVALID_STATE);
                    break;
                case 1409:
                    result.setStatus(ResultCode.DUPLICATED_ENTITY);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // This clause must precede the IOException clause because UnsupportedEncodingException
            // is its subclass. The StringEntity constructor with a charset can throw it.
            Log.e(this.tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (JSONException e2) {
            Log.e(this.tag, "Cannot extract cartoon from content");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e3) {
            Log.e(this.tag, "IO Exception in get cartoons");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable th) {
            Log.e(this.tag, "Unknown Exception in get cartoons", th);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // The per-call client is shut down on every path so its connections are released.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    CartoonPostTask(CartoonService cartoonService, Callback<TaskResult> callback) {
        this.service = cartoonService;
        this.callback = callback;
    }

    protected void deliverResult(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        this.callback.accept(taskResult);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // The cast holds because CartoonService passes a PagedRequest[] to execute, and AsyncTask
        // hands that array to doInBackground unchanged.
        return postCartoon((PagedRequest[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        // onPostExecute runs on the main thread, so the caller's callback is invoked there.
        deliverResult((TaskResult) obj);
    }
}
