/*
 * Loads statistics for one event id on a background thread. fetchStatistics sends an authenticated
 * GET carrying the id and parses the single JSON object in the reply into a CartoonStats. It maps
 * the status or any exception to a ResultCode in a TaskResult, and onPostExecute hands that
 * TaskResult to the callback on the main thread. The user comes from the owning service's session,
 * which the service sets before starting the task.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.android.kafshdoozak.util.model.data.CartoonStats;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class EventStatisticsTask extends AsyncTask {
    private final String tag = EventStatisticsTask.class.getName();
    private final Callback<TaskResult> callback;
    final EventStatisticsService service;

    EventStatisticsTask(EventStatisticsService eventStatisticsService, Callback<TaskResult> callback) {
        this.service = eventStatisticsService;
        this.callback = callback;
    }

    protected TaskResult fetchStatistics(Long... lArr) {
        TaskResult result = new TaskResult();
        // This line is read outside the try block, so a failure here is not turned into an ERROR
        // result.
        User userInfo = this.service.session.getUserInfo();
        // A DefaultHttpClient is created for each call instead of one from HttpClientFactory, and
        // the finally block shuts it down.
        HttpClient defaultHttpClient = new DefaultHttpClient();
        Long eventId = lArr[0];
        // The id is joined as text. An id of 42 gives eventId=42, and a null element gives
        // eventId=null.
        HttpGet httpGet = new HttpGet("http://www.appserver.example/api/event?action=getEventsStatistics&eventId=" + eventId);
        try {
            String readEntityAsString;
            httpGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(userInfo.getEmail(), userInfo.getServerKey()));
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("Cache-Control", "no-cache");
            HttpResponse execute = defaultHttpClient.execute(httpGet);
            switch (execute.getStatusLine().getStatusCode()) {
                case 200:
                    readEntityAsString = HttpUtils.readEntityAsString(execute.getEntity());
                    CartoonStats cartoonStats = new CartoonStats();
                    // The whole body is one JSON object. Malformed content throws JSONException,
                    // which becomes ERROR.
                    cartoonStats.fromJson(new JSONObject(readEntityAsString));
                    result.setStatus(ResultCode.SUCCESS);
                    result.setUser(cartoonStats);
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
        } catch (JSONException e) {
            Log.e(this.tag, "Cannot extract user from content");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e2) {
            Log.e(this.tag, "IO Exception in user login");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Exception e3) {
            Log.e(this.tag, "Exception in user login", e3);
            result.setStatus(ResultCode.ERROR);
        } finally {
            defaultHttpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void deliverResult(TaskResult taskResult) {
        this.callback.accept(taskResult);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // EventStatisticsService passes a Long[], which reaches here unchanged, so the cast holds.
        return fetchStatistics((Long[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((TaskResult) obj);
    }
}
