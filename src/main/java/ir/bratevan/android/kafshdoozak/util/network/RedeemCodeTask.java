/*
 * Redeems a consumable code on the server in a background task and delivers the outcome to a
 * callback. The task takes no parameters; it reads the code, the calcForUser flag and the session
 * from its ConsumableRedeemer owner, which sets them just before starting it. On a 200 reply the
 * body is parsed into a RedeemCode stored in the result. Other status codes and caught failures
 * become a ResultCode.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.util.model.data.RedeemCode;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Simply fire an async task to redeem a consumable code on the server
 *
 */
class RedeemCodeTask extends AsyncTask<Void,Void,TaskResult> {
    private final String tag = RedeemCodeTask.class.getName();
    final ConsumableRedeemer owner;
    private final Callback<TaskResult> callback;

    RedeemCodeTask(ConsumableRedeemer owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    protected TaskResult redeemInBackground(Void... ps) {
        TaskResult result = new TaskResult();
        // The user is taken from the owner's session at run time, so that session must be set and
        // hold user info before the task runs. Its email and server key sign the request header.
        User user = owner.session.getUserInfo();
        HttpClient httpClient = new DefaultHttpClient();
        // The code is URL-encoded so that characters such as & or spaces cannot break the query.
        // The flag's text is lowercased, giving "true" or "false". owner.calcForUser must be
        // non-null, or toString() throws before the try block.
        String url = "https://www.app-backend.example/api/consumable/redeem?" + "code="+Uri.encode(owner.code)+ "&calcForUser="+ owner.calcForUser.toString().toLowerCase();
        HttpGet userGet = new HttpGet(url);
        try {

            userGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(user.getEmail(), user.getServerKey()));
            userGet.setHeader("Content-Type", "application/json");
            userGet.setHeader("Cache-Control", "no-cache");

            HttpResponse response = httpClient.execute(userGet);
            // 200 parses the body into a RedeemCode. 1401 maps to UNAUTHORIZED, 1404 to NOT_FOUND,
            // and every other code to ERROR.
            switch (response.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:
                    String content = HttpUtils.readEntityAsString(response.getEntity());
                    RedeemCode rs = new RedeemCode();
                    rs.fromJson(new JSONObject(content));
                    result.setStatus(ResultCode.SUCCESS);
                    result.setUser(rs);
                    break;
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                case 1404:
                    result.setStatus(ResultCode.NOT_FOUND);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        }
        catch (JSONException jEx) {
            Log.e(tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);
        }
        catch (IOException ioEx) {
            // Network I/O failures become NETWORK_ERROR. JSON parse failures and any other
            // exception become ERROR.
            Log.e(tag, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);
        }
        catch (Exception ex) {
            Log.e(tag, "Exception in user login", ex);
            result.setStatus(ResultCode.ERROR);
        }
        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    protected TaskResult doInBackground(Void... params) {
        return redeemInBackground(params);
    }

    protected void onPostExecute(TaskResult result) {
        // AsyncTask calls this on the main thread, so the callback runs there.
        deliverResult(result);
    }

}
