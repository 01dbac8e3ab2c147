/*
 * Fetches the event list that the server returns for the getValidEvents action, on a background
 * thread. It sends a body-less POST with an auth header built from the owning EventService's
 * session. It parses the eventInfos array into Event objects and names the resulting ItemGroup
 * with the reply's client-version header. The status or any exception becomes a ResultCode in a
 * TaskResult, and onPostExecute passes it to the callback on the main thread.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.util.http.HttpClientFactory;
import ir.bratevan.android.kafshdoozak.util.model.data.Event;
import ir.bratevan.frameroid.core.callback.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ValidEventsTask extends AsyncTask {
    private final Callback<TaskResult> callback;
    final EventService service;

    /**
     * The Void arguments are ignored, so nothing from the caller goes into the request.
     */
    protected TaskResult fetchValidEvents(Void... voidArr) {
        TaskResult result = new TaskResult();
        HttpClient httpClient = HttpClientFactory.createClient();
        try {
            // No entity is set, so the POST carries no body and no Content-Type header.
            HttpPost httpPost = new HttpPost("http://www.appserver.example/api/event?action=getValidEvents");
            httpPost.setHeader("KafshKey",
                    HeaderCrypto.encryptHeader(this.service.session.getUserInfo().getEmail(), this.service.session.getUserInfo().getServerKey()));
            httpPost.setHeader("Cache-Control", "no-cache");
            HttpResponse execute = httpClient.execute(httpPost);
            Header[] headers = execute.getHeaders("client-version");
            // The first client-version value is kept, with an empty string when the header is
            // absent, and it becomes the group's name on success.
            String value = headers.length > 0 ? headers[0].getValue() : "";
            String readEntityAsString;
            int i;
            switch (execute.getStatusLine().getStatusCode()) {
                case 200:
                    List arrayList = new ArrayList();
                    readEntityAsString = HttpUtils.readEntityAsString(execute.getEntity());
                    // A missing eventInfos key throws JSONException and becomes ERROR. An empty
                    // array gives SUCCESS with an empty list.
                    JSONArray jSONArray = new JSONObject(readEntityAsString).getJSONArray("eventInfos");
                    if (jSONArray.length() > 0) {
                        for (i = 0; i < jSONArray.length(); i++) {
                            Event event = new Event();
                            event.fromJson(jSONArray.getJSONObject(i));
                            arrayList.add(event);
                        }
                    }
                    result.setStatus(ResultCode.SUCCESS);
                    ItemGroup itemGroup = new ItemGroup();
                    itemGroup.setName(value);
                    itemGroup.setItems(arrayList);
                    result.setUser(itemGroup);
                    break;
                // Only 1401 is mapped specially. Every other non-200 code, including other 2xx
                // codes, yields ERROR.
                case 1401:
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                default:
                    result.setStatus(ResultCode.ERROR);
                    break;
            }
        } catch (UnsupportedEncodingException e) {
            // Logs under EventService's tag, which EventsInfoTask also uses.
            Log.e(EventService.tag, "Bad encoding in posting event");
            result.setStatus(ResultCode.ERROR);
        } catch (JSONException e2) {
            Log.e(EventService.tag, "Cannot extract event from content");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e3) {
            Log.e(EventService.tag, "IO Exception in get Events");
            result.setStatus(ResultCode.NETWORK_ERROR);
        } catch (Throwable th) {
            Log.e(EventService.tag, "Unknown Exception in get Events", th);
            result.setStatus(ResultCode.ERROR);
        } finally {
            // The per-call client is shut down on every path so its connections are released.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    ValidEventsTask(EventService eventService, Callback<TaskResult> callback) {
        this.service = eventService;
        this.callback = callback;
    }

    protected void deliverResult(TaskResult taskResult) {
        super.onPostExecute(taskResult);
        this.callback.accept(taskResult);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        // EventService passes a zero-length Void[], which arrives here unchanged, so the cast
        // holds.
        return fetchValidEvents((Void[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((TaskResult) obj);
    }
}
