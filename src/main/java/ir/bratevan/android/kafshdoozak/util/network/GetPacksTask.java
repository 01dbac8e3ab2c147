/*
 * Loads the list of packs from the server on a background thread and delivers it to a callback as
 * an ItemGroup. fetchPacks builds a GET query from the RequestParams, signs it with the session's
 * email and server key, and on a 200 reply turns each entry of the packInfos array into a Pack.
 * When detail is requested, each pack also receives its actors, scenes and resources, each built
 * with a reference to its parent pack. Other status codes, and any caught exception or error,
 * become a ResultCode instead of a pack list.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.ItemGroup;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.frameroid.core.callback.Callback;

/**
 * Simply fire an async task to load packs information
 */
class GetPacksTask extends AsyncTask<RequestParams, Void, TaskResult> {
    final RequestService owner;
    private final String tag = GetPacksTask.class.getName();
    private final Callback<TaskResult> callback;

    GetPacksTask(RequestService owner, Callback<TaskResult> callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * Only params[0] is read, so the caller must pass at least one RequestParams. Its session must
     * also be set, because the key header is built from it.
     */
    protected TaskResult fetchPacks(RequestParams... params) {
        TaskResult taskResult = new TaskResult();

        RequestParams param = params[0];

        HttpClient httpClient = new DefaultHttpClient();
        // hasDetail is always sent and carries param.enabled. id and showHidden are appended only
        // when set, so enabled false with id and flag both null gives just hasDetail=false.
        String target = "https://www.app-backend.example/api/packs?hasDetail=" + param.enabled;
        target += param.id == null ? "" : "&id=" + param.getId();
        target += param.flag == null ? "" : "&showHidden=" + String.valueOf(param.flag);

        HttpGet http = new HttpGet(target);
        try {
            // The header uses the caller's session email and server key. If getSession() returns
            // null, the exception is thrown inside the try and ends as ERROR.
            http.setHeader("KafshKey", HeaderCrypto.encryptHeader(param.getSession().getEmail(), param.getSession().getServerKey()));
            http.setHeader("Content-Type", "application/json");
            http.setHeader("Cache-Control", "no-cache");

            HttpResponse response = httpClient.execute(http);
            switch (response.getStatusLine().getStatusCode()) {

                case HttpStatus.SC_OK:

                    List packs = new ArrayList();
                    String content = HttpUtils.readEntityAsString(response.getEntity());
                    JSONObject json = new JSONObject(content);
                    // A missing or JSON-null packInfos leaves the list empty, so the reply still
                    // counts as SUCCESS with zero packs.
                    if (!json.isNull("packInfos")) {
                        JSONArray packInfos = json.getJSONArray("packInfos");

                        for (int i = 0; i < packInfos.length(); i++) {
                            Pack item = new Pack();
                            item.parseJson(packInfos.getJSONObject(i));
                            // With detail requested, each pack entry must contain actors, scenes
                            // and packUtils arrays. getJSONArray throws JSONException when one is
                            // missing, and the whole request then ends as ERROR. An empty array
                            // leaves that list unset on the pack rather than setting an empty
                            // list.
                            if (param.enabled) {
                                JSONArray actors = packInfos.getJSONObject(i).getJSONArray("actors");
                                if (actors.length() > 0) {
                                    List<Actor> actorLst = new ArrayList<Actor>();
                                    for (int j = 0; j < actors.length(); j++) {
                                        // Each child is constructed with its parent pack before
                                        // its own JSON is parsed.
                                        Actor actor = new Actor(item);
                                        actor.parseJson(actors.getJSONObject(j));
                                        actorLst.add(actor);
                                    }
                                    item.setActors(actorLst);
                                }
                                JSONArray scenes = packInfos.getJSONObject(i).getJSONArray("scenes");
                                if (scenes.length() > 0) {
                                    List<Scene> sceneLst = new ArrayList<Scene>();
                                    for (int j = 0; j < scenes.length(); j++) {
                                        Scene scene = new Scene(item);
                                        scene.parseJson(scenes.getJSONObject(j));
                                        sceneLst.add(scene);
                                    }
                                    item.setScenes(sceneLst);
                                }
                                JSONArray resources = packInfos.getJSONObject(i).getJSONArray("packUtils");
                                if (resources.length() > 0) {
                                    List<PackResource> resourceLst = new ArrayList<PackResource>();
                                    for (int j = 0; j < resources.length(); j++) {
                                        PackResource resource = new PackResource(item);
                                        resource.parseJson(resources.getJSONObject(j));
                                        resourceLst.add(resource);
                                    }
                                    item.setResources(resourceLst);
                                }
                            }
                            packs.add(item);
                        }
                    }
                    // The pack list travels in the result through setUser, the same slot the other
                    // tasks use for their payloads.
                    taskResult.setStatus(ResultCode.SUCCESS);
                    ItemGroup itemGroup = new ItemGroup();
                    itemGroup.setItems(packs);
                    taskResult.setUser(itemGroup);
                    break;
                // Only 1401 gets its own status here. Every other non-200 code, including 1404, is
                // reported as ERROR.
                case 1401:
                    taskResult.setStatus(ResultCode.UNAUTHORIZED);
                    break;
                default:
                    taskResult.setStatus(ResultCode.ERROR);
            }

        }
        catch (UnsupportedEncodingException uee) {
            // This catch must come before the IOException catch because
            // UnsupportedEncodingException is a subclass of it. As a result, encoding problems end
            // as ERROR rather than NETWORK_ERROR.
            Log.e(tag, "Bad encoding in posting user");
            taskResult.setStatus(ResultCode.ERROR);
        }
        catch (JSONException jEx) {
            Log.e(tag, "Cannot extract user from content");
            taskResult.setStatus(ResultCode.ERROR);
        }
        catch (IOException ioEx) {
            Log.e(tag, "IO Exception in get packs");
            taskResult.setStatus(ResultCode.NETWORK_ERROR);
        }
        catch (Throwable thex) {
            // Catching Throwable also turns runtime exceptions and errors raised while parsing
            // into ERROR, so the callback still receives a result.
            Log.e(tag, "Unknown Exception in get Packs", thex);
            taskResult.setStatus(ResultCode.ERROR);
        }
        finally {
            // Shuts down the connection manager on every path, including failures, releasing the
            // per-call client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return taskResult;
    }

    protected void deliverResult(TaskResult result) {
        callback.accept(result);
    }

    protected TaskResult doInBackground(RequestParams... params) {
        return fetchPacks(params);
    }

    protected void onPostExecute(TaskResult result) {
        // Runs on the main thread, where the callback receives the result.
        deliverResult(result);
    }
}
