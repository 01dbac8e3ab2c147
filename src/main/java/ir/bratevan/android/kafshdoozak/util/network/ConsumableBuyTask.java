/*
 * Sends one consumable purchase to the server off the main thread and reports a TaskResult to a
 * callback. doInBackground takes the BuyConsumableItemRequest given to execute. requestPurchase
 * posts it as JSON with a header derived from the owner's session and maps the HTTP status to a
 * ResultCode. onPostExecute then hands the result to the callback on the main thread.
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
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.BuyConsumableItemRequest;
import ir.bratevan.android.kafshdoozak.util.model.data.CountDuplicate;
import ir.bratevan.frameroid.core.callback.Callback;

class ConsumableBuyTask extends AsyncTask {
    /**
     * Its session is read in the background for the user's e-mail and server key, so
     * ConsumableBuyer sets app before starting this task.
     */
    final ConsumableBuyer owner;
    private final String tag = ConsumableBuyTask.class.getName();
    private final Callback<TaskResult> callback;
    private BuyConsumableItemRequest request = new BuyConsumableItemRequest();

    public ConsumableBuyTask(ConsumableBuyer owner,Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }


    protected TaskResult requestPurchase(BuyConsumableItemRequest... param) {
        TaskResult Return = new TaskResult();
        request = param[0];
        // toJson runs before the try, so an exception here leaves the method instead of becoming a
        // result status.
        JSONObject js = request.toJson();

        HttpClient client = HttpClientFactory.createClient();
        HttpPost post = new HttpPost("https://www.app-server.example/api/consumable?action=buyConsumableItem");
        try {
            String v = HeaderCrypto.encryptHeader(owner.app.getUserInfo().getEmail(), owner.app.getUserInfo().getServerKey());
            post.setHeader("KafshKey", v);
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Cache-Control", "no-cache");
            StringEntity stringEntity = new StringEntity(js.toString(), "UTF-8");
            stringEntity.setContentType("application/json");
            post.setEntity(stringEntity);
            HttpResponse response = client.execute(post);
            // Only 200 counts as success. The other listed codes map to their own ResultCode, and
            // anything else, 201 included, becomes ERROR.
            switch (response.getStatusLine().getStatusCode()) {
                case 200: {
                    // The body is parsed into a CountDuplicate, which the caller reads back
                    // through the result's user slot. A malformed body throws and is reported as
                    // ERROR by the last catch.
                    String res = HttpUtils.readEntityAsString(response.getEntity());
                    JSONObject user = new JSONObject(res);
                    CountDuplicate count = new CountDuplicate();
                    count.fromJson(user);
                    Return.setUser(count);
                    Return.setStatus(ResultCode.SUCCESS);
                    break;
                }
                case 1403: {
                    Return.setStatus(ResultCode.PERMISSION);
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
            // This catch must come before the IOException one, since UnsupportedEncodingException
            // is a subclass of IOException.
            Log.e(tag, "Bad encoding in posting user");
            Return.setStatus(ResultCode.ERROR);
        } catch (IOException r) {
            Log.e(tag, "IO Exception in Buying consumable item");
            // I/O failures, such as a dropped connection during execute, are told apart from other
            // errors as NETWORK_ERROR.
            Return.setStatus(ResultCode.NETWORK_ERROR);
            r.printStackTrace();
        } catch (Exception r) {
            Log.e(tag, "Unknown Exception in Buying consumable item", r);
            Return.setStatus(ResultCode.ERROR);
        }

        return Return;
    }

    protected void deliverResult(TaskResult intent) {
        super.onPostExecute(intent);
        callback.accept(intent);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is read; any other type there fails the cast.
        return requestPurchase((BuyConsumableItemRequest) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((TaskResult) o);
    }
}
