/*
 * Pings the server without a user account and returns the body text and the server's Date header
 * as a Notice. fetchPing sends a GET whose auth header is built from a random email and a null
 * key. It accepts a 200 only when the body has the expected numeric shape. Every other status, and
 * any exception, maps to an error status. onPostExecute passes the result to the callback on the
 * UI thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ir.bratevan.android.kafshdoozak.util.model.data.Notice;
import ir.bratevan.frameroid.core.callback.Callback;

class PingTask extends AsyncTask<Void, Void, TaskResult> {

    private final String tag = PingTask.class.getName();

    final PingClient owner;
    private final Callback<TaskResult> callback;

    PingTask(PingClient pinger, Callback<TaskResult> callback) {
        this.owner = pinger;
        this.callback = callback;
    }

    protected TaskResult fetchPing(Void... params) {
        TaskResult result = new TaskResult();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(
                "http://www.storyserver.example/api/ping");
        try {

            httpGet.setHeader("Content-Type", "application/json");
            // No session is used here: the header comes from a fresh random email with a null key,
            // so the call does not depend on a signed-in user.
            httpGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(), null));
            httpGet.setHeader("Cache-Control", "no-cache");

            // Execute HTTP GET request
            HttpResponse response = httpclient.execute(httpGet);

            switch (response.getStatusLine().getStatusCode()) {

                case 200:// success

                    String responseBody = HttpUtils.readEntityAsString(response.getEntity());
                    // An empty body or a body of the wrong shape throws into the Throwable branch
                    // and ends as ERROR, not SUCCESS.
                    if (TextUtils.isEmpty(responseBody))
                        throw new RuntimeException("Error in call ping");

                    // matches requires the whole body to fit: one to three digits, a dot, then one
                    // to three digits. For example "12.5" passes, while "12.5" followed by a
                    // newline, or "1.2.3", fails.
                    Pattern ipPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}");
                    if (!ipPattern.matcher(responseBody).matches())
                        throw new RuntimeException("Error in call ping");

                    Notice notice = new Notice();
                    notice.setTitle(responseBody);

                    DateFormat df;
                    // Reads the HTTP Date header in English and UTC. parse stops after the
                    // seconds, so the trailing zone text is ignored. A missing Date header makes
                    // getFirstHeader return null, which throws and ends as ERROR, as does text
                    // that does not parse.
                    df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    notice.setDate(df.parse(response.getFirstHeader("Date").getValue()));
                    result.setUser(notice);
                    result.setStatus(ResultCode.SUCCESS);

                    return result;

                default:
                    result.setStatus(ResultCode.ERROR);
                    return result;

            }

        } catch (UnsupportedEncodingException uee) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e) {
            // Only transport failures map to NETWORK_ERROR. An empty or badly shaped body is
            // reported as ERROR.
            Log.e(tag, "IO Exception in get packs");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable e) {
            Log.e(tag, "Unknown Exception in get Packs", e);
            result.setStatus(ResultCode.ERROR);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        return fetchPing(voids);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
