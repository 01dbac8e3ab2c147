/*
 * Polls a conversion status URL in the background until the server reports the flag off or the
 * attempts run out, then hands the last TaskResult to a callback on the main thread.
 * ConvertQueryStarter sets owner.url and starts the task; doInBackground runs fetchStatus, and
 * onPostExecute passes its result on through deliverResult. Each attempt uses a fresh HTTP client
 * that is shut down afterwards, and attempts are 5 s apart.
 */
package ir.bratevan.android.kafshdoozak.util.network.convert;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.network.HeaderCrypto;
import ir.bratevan.android.kafshdoozak.util.network.HttpUtils;
import ir.bratevan.android.kafshdoozak.util.network.ResultCode;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.FlagHolder;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class CheckConvertTask extends AsyncTask <String, Void, TaskResult> {

    private final String TAG = CheckConvertTask.class.getName();
    private final Callback<TaskResult> callback;
    /**
     * The task reads owner.url on every attempt, so the URL must be set before execution starts.
     */
    final ConvertQueryStarter owner;

    CheckConvertTask(ConvertQueryStarter owner, Callback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Makes at most 200 attempts and stops early after 20 failed ones, counting both non-200
     * replies and IOExceptions; it returns whatever the last attempt produced. If the server keeps
     * answering true, each attempt costs 5 s plus the request, so the task runs for over 1000 s.
     */
    protected TaskResult fetchStatus(String... strings) {

        int timeOut = 0;
        int crashCount = 0;
        TaskResult result = new TaskResult();
        result.setStatus(ResultCode.ERROR);
        while (timeOut < 200 && crashCount < 20) {

            timeOut += 1;
            HttpClient client = HttpClientFactory.createClient();
            try {
                // Each attempt starts from a fresh result; after an IOException its status stays
                // at whatever a new TaskResult holds.
                result = new TaskResult();
                HttpGet request = new HttpGet(owner.url);
                request.setHeader("KafshKey", HeaderCrypto.encryptHeader(HeaderCrypto.randomEmail(), null));
                request.setHeader("Cache-Control", "no-cache");
                HttpResponse response = client.execute(request);
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        String bodyString = HttpUtils.readEntityAsString(response.getEntity());
                        result.setStatus(ResultCode.SUCCESS);
                        FlagHolder flagHolder = new FlagHolder();
                        // parseBoolean gives true only for "true" in any letter case, so an empty
                        // or any other body counts as false.
                        flagHolder.setEnabled(Boolean.parseBoolean(bodyString));
                        if (flagHolder.isEnabled() == false) {
                            // Forces the loop to end, but only after this attempt's 5 s pause; a
                            // true flag keeps polling.
                            timeOut = 200;
                        }
                        result.setUser(flagHolder);
                        break;
                    default:
                        crashCount += 1;
                        result.setStatus(ResultCode.ERROR);
                }
            } catch (IOException e) {
                crashCount += 1;
                Log.e(TAG, "Error in while loop in CheckConvertProgressStatus");
            } catch (Throwable e) {
                // Any other throwable ends polling at once with ERROR, and the finally block still
                // shuts the client down.
                Log.e(TAG, "Unknown Exception in get Packs", e);
                result.setStatus(ResultCode.ERROR);
                return result;
            } finally {
                client.getConnectionManager().shutdown();
            }
            try {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    result.setStatus(ResultCode.ERROR);
                    Log.e(TAG, e.getMessage());
                    // Polling stops here and the current result is returned with an error status.
                    return result;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Unknown Exception in get Packs", e);
                result.setStatus(ResultCode.ERROR);
                return result;
            }

        }
        return result;
    }
    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }


    @Override
    protected TaskResult doInBackground(String... strings) {
        return fetchStatus(strings);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
