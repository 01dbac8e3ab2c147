/*
 * Posts one pack purchase as JSON to the server in the background and hands the mapped TaskResult
 * to a callback on the main thread. doInBackground casts its first parameter to BuyPackRequest.
 * requestPackBuy signs the request with the owner's user e-mail and server key, sends it and turns
 * the status code into a ResultCode. onPostExecute then delivers the result.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyPackRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.CountDuplicateNotEnough;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * posts a pack purchase request and reads the result on success
 */
class PackBuyTask extends AsyncTask {
    /**
     * Its context is read in the background for the header, so PackBuyer assigns it before
     * starting the task.
     */
    final PackBuyer owner;
    private final String tag = PackBuyTask.class.getName();
    private final Callback<TaskResult> callback;

    PackBuyTask(PackBuyer owner, Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }


    protected TaskResult requestPackBuy(BuyPackRequest... param) {
        TaskResult Return = new TaskResult();
        JSONObject js = param[0].toJson();
        // A new client is made for each call, and its connection manager is shut down in the
        // finally block whatever the outcome.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("https://www.app-server.example/api/packs?action=buy");
        try {
            String v = HeaderCrypto.encryptHeader(owner.context.getEmail(), owner.context.getServerKey());
            post.setHeader("KafshKey", v);
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Cache-Control", "no-cache");
            StringEntity stringEntity = new StringEntity(js.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            // Both 200 and 201 count as success. There is no 1403 case, so that code ends as ERROR
            // like any unlisted one.
            switch (response.getStatusLine().getStatusCode()) {
                case 200:
                case 201: {
                    // SUCCESS is set before the body is read. If reading or JSON parsing throws,
                    // the last catch overwrites it with ERROR, so the caller never sees SUCCESS
                    // without a parsed CountDuplicateNotEnough.
                    Return.setStatus(ResultCode.SUCCESS);
                    String res = HttpUtils.readEntityAsString(response.getEntity());
                    JSONObject user = new JSONObject(res);
                    CountDuplicateNotEnough dupCountNE = new CountDuplicateNotEnough();
                    dupCountNE.fromJson(user);
                    Return.setUser(dupCountNE);
                    break;
                }
                case 1404: {
                    Return.setStatus(ResultCode.NOT_FOUND);
                    break;
                }
                case 1409: {
                    Return.setStatus(ResultCode.DUPLICATED_ENTITY);
                    break;
                }
                case 1401: {
                    Return.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                }
                default: {
                    Return.setStatus(ResultCode.ERROR);
                    break;
                }

            }
        } catch (UnsupportedEncodingException ex) {
            // This catch comes before the IOException one because UnsupportedEncodingException is
            // a subclass of IOException.
            Log.e(tag, "Bad encoding in posting user");
            Return.setStatus(ResultCode.ERROR);
        } catch (IOException r) {
            Log.e(tag, "IO Exception in user login");
            // Network failures are reported as NETWORK_ERROR, kept apart from other errors.
            Return.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Exception r) {
            Log.e(tag, "Exception in user login", r);
            Return.setStatus(ResultCode.ERROR);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return Return;
    }

    protected void deliverResult(TaskResult intent) {
        // This runs on the main thread, since onPostExecute calls it.
        callback.accept(intent);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestPackBuy((BuyPackRequest) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((TaskResult) o);
    }
}
