/*
 * Sends a sign-up request, or a resend-email request, as JSON on a worker thread and returns the
 * updated profile or a failure status to the callback on the main thread. The endpoint is the
 * owner's base URL plus a path chosen by the request's resend flag. On success, the profile taken
 * from the request receives the server key and, when present, the coin count from the reply, and
 * that same profile object becomes the result's payload. The server's duplicate status maps to
 * DUPLICATED_ENTITY, IO failures to NETWORK_ERROR, and everything else to ERROR.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class UserRegisterTask extends AsyncTask<SignUpRequest, Void, TaskResult> {
    // ////////////////////////////////////////////////////////////////////////////////
    // Entities
    // ////////////////////////////////////////////////////////////////////////////////
    private final String tag = UserRegisterTask.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////
    // handlers
    // ////////////////////////////////////////////////////////////////////////////////
    private final Callback<TaskResult> callback;


    // ////////////////////////////////////////////////////////////////////////////////
    // Ctor
    // ////////////////////////////////////////////////////////////////////////////////
    final SignUpClient owner;

    UserRegisterTask(SignUpClient signUpClient, Callback callback) {
        owner = signUpClient;
        this.callback = callback;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // core methods
    // ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected TaskResult doInBackground(SignUpRequest... signUpRequests) {
        return sendRegistration(signUpRequests);
    }

    protected TaskResult sendRegistration(SignUpRequest... _request) {
        TaskResult result = new TaskResult();
        // Only the first request is read. Its JSON is built before the try, outside the handlers
        // below.
        SignUpRequest request = _request[0];

        JSONObject requestJson = request.toJson();
        HttpClient client = new DefaultHttpClient();
        // For example, a request with the resend flag set posts to the base URL followed by
        // resendEmail; otherwise register is appended.
        String registerUrl = owner.baseUrl + ((request.getResendEmailIfExist()) ? "resendEmail" : "register");
        HttpPost post = new HttpPost(registerUrl);
        try {
            StringEntity body = new StringEntity(requestJson.toString(), "UTF-8");
            body.setContentType("application/json");
            // Unlike the other tasks, this header is built from HeaderCrypto.randomEmail() and a
            // null key, with no user credentials involved.
            post.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(), null));
            post.setHeader("Cache-Control", "no-cache");
            post.setEntity(body);
            HttpResponse response = client.execute(post);
            HttpEntity entity;
            String resultString;
            switch (response.getStatusLine().getStatusCode()) {
                // Both 200 and 201 fall through to the same success handling.
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:
                    entity = response.getEntity();
                    resultString = HttpUtils.readEntityAsString(entity);
                    Object serverKey = HttpUtils.getJsonValue(resultString, "serverKey");
                    //noinspection ConstantConditions
                    request.getProfile().setServerKey((serverKey == null) ? "" : serverKey.toString());
                    // The same variable is reused for coinCount, which is cast to Integer. A value
                    // of any other type throws and is caught below as ERROR, after the server key
                    // has already been stored on the profile.
                    serverKey = HttpUtils.getJsonValue(resultString, "coinCount");
                    if (serverKey != null) {
                        //noinspection ConstantConditions

                        request.getProfile().addCoins(Dimens.scaleDown(((Integer) serverKey).longValue()));
                    }
                    // The payload is the request's own profile object, now updated, so the caller
                    // receives the very object held by the request.
                    result.setUser(request.getProfile());
                    result.setStatus(ResultCode.SUCCESS);
                    break;
                // server status for an already existing entity
                case 1409:
                    result.setStatus(ResultCode.DUPLICATED_ENTITY);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "Bad encoding in posting user", e);
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e) {
            Log.e(tag, "IO Exception in user registration", e);
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable e) {
            Log.e(tag, "Exception in user registration", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    @Override
    protected void onPostExecute(TaskResult aVoid) {
        deliverResult(aVoid);
    }
}
