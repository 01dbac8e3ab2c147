/*
 * Fetches every image of a pack in one GET and saves each one as it streams out of the response.
 * doInBackground runs fetchImages, which requests the owner's urlTemplate and walks the utils,
 * actors and scenes arrays with a JsonReader. Each named entity is looked up in the matching list
 * of the pack, and its data goes to saveImage. saveImage decodes the data, compares its MD5 with
 * the sent digest, writes the bytes through the app storage and updates the entity's table row. It
 * throws on any failure, which stops the whole task. The result reaches the callback on the UI
 * thread through onPostExecute and deliverResult.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ir.bratevan.android.kafshdoozak.storage.ActorTable;
import ir.bratevan.android.kafshdoozak.storage.PackUtilTable;
import ir.bratevan.android.kafshdoozak.storage.SceneTable;
import ir.bratevan.android.kafshdoozak.entity.Actor;
import ir.bratevan.android.kafshdoozak.entity.BaseEntity;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.entity.PackResource;
import ir.bratevan.android.kafshdoozak.entity.Resource;
import ir.bratevan.android.kafshdoozak.entity.Scene;
import ir.bratevan.android.kafshdoozak.util.codec.DataDecoder;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.storage.StorageLocation;

/**
 * Downloads the images of a pack's utils, actors and scenes,
 * checks their digests and stores them on disk.
 */
class PackImageTask extends AsyncTask<Pack, Void, TaskResult> {

    private final String tag = PackImageTask.class.getName();

    /**
     * Supplies the request URL and the AppSession holding the user, storage and database.
     * fetchPacks sets both before starting this task.
     */
    final PackDownloader2 owner;
    private final Callback<TaskResult> callback;

    PackImageTask(PackDownloader2 downloader, Callback<TaskResult> callback) {
        this.owner = downloader;
        this.callback = callback;
    }

    /**
     * Every failure throws a RuntimeException, which aborts the surrounding parse and ends the
     * task as ERROR. Images saved before the failure stay on disk and in their tables.
     */
    private void saveImage(Resource o, String imageData, String messageDigest) {
        try {
            byte[] image = DataDecoder.decode(imageData);
            String imageDigest = HeaderCrypto.md5Hex(image);
            // The comparison is exact and case-sensitive, so the server's digest string must match
            // md5Hex's output character for character, including letter case.
            if (!(messageDigest.equals(imageDigest))) {
                Log.e(tag, "image is corrupt, entity name is :  " + o.getName());
                throw new RuntimeException("image is corrupt, entity name is :  " + o.getName());
            }

            // Both flags are set on the entity before it is passed to openOutput and to the table
            // update, so each of them sees the EXT_FILE storage type.
            o.setEnabled(false);
            o.setStorageType(StorageLocation.EXT_FILE);
            OutputStream out = owner.appContext.context.getStorage().openOutput(o);
            // close runs in finally, so the stream is released even when write fails. The write
            // failure still propagates to the catch below.
            try {
                out.write(image);
            } finally {
                out.close();
            }

            // Only Actor, Scene and PackResource are updated here. Any other Resource type leaves
            // result at 0 and counts as saved once its file is written.
            int result = 0;
            if (o instanceof Actor) {
                result = new ActorTable(((Actor) o).getPack()).update((Actor) o, owner.appContext.database);
            } else if (o instanceof Scene) {
                result = new SceneTable(((Scene) o).getPack()).update((Scene) o, owner.appContext.database);
            } else if (o instanceof PackResource) {
                result = new PackUtilTable(((PackResource) o).getPack()).update((PackResource) o, owner.appContext.database);
            }


            // An update result of 0 is taken as success; any other value throws.
            if (result != 0) {
                Log.d(tag, "cannot save image of entity with name : " + o.getName());
                throw new RuntimeException("cannot save image of entity with name : " + o.getName());
            } else {
                Log.d(tag, "entity with name " + o.getName() + " is saved successfully");
            }

        } catch (Exception e) {
            // This catch also receives the digest, write and update exceptions thrown above. It
            // replaces each one with a new RuntimeException naming the entity.
            Log.e(tag, "error in writing image data on disk for entity : " + o.getName());
            throw new RuntimeException("error in writing image data on disk for entity : " + o.getName());
        }
    }

    /**
     * The status starts as ERROR, so any path that does not set it explicitly still reports
     * failure. Only the first pack is used. It must be the pack whose values filled
     * owner.urlTemplate, because names from the response are looked up in its lists.
     */
    protected TaskResult fetchImages(Pack... params) {
        TaskResult result = new TaskResult();

        result.setStatus(ResultCode.ERROR);

        // A new client per call. The finally shuts it down after the switch returns or after an
        // exception is caught.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(
                owner.urlTemplate);
        Pack pack = params[0];

        try {

            httpGet.setHeader("KafshKey", HeaderCrypto.encryptHeader(owner.appContext.getUserInfo().getEmail(), owner.appContext.getUserInfo().getServerKey()));
            httpGet.setHeader("Cache-Control", "no-cache");
            httpGet.setHeader("Content-Type", "application/json");

            // Execute HTTP GET request
            HttpResponse response = httpclient.execute(httpGet);

            switch (response.getStatusLine().getStatusCode()) {

                case 200:// success
                    JsonReader reader = new JsonReader(
                            new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    reader.beginObject();

                    String responseFieldName;

                    // Only utils, actors and scenes are handled. For any other top-level name the
                    // value is left unread, so the next nextName call throws and the task ends as
                    // ERROR.
                    while (reader.hasNext()) {

                        responseFieldName = reader.nextName();
                        if (responseFieldName.equals("utils")) {

                            // A null array is accepted and skipped with nextNull. Any token other
                            // than an array or null makes nextNull throw.
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray();

                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    String entityName = null;
                                    String imageData = "";
                                    String messageDigest = "";
                                    // Fields are read by position, not looked up by name. The
                                    // order must be name, then imageResponse, and inside it
                                    // imageData, then messageDigest. When a name does not match,
                                    // its value is left unread and the next reader call throws.
                                    // For example, an element whose fields come as imageResponse
                                    // then name ends the whole download at the endObject below.
                                    if (reader.nextName().equals("name")) {
                                        entityName = reader.nextString();
                                        if (reader.nextName().equals("imageResponse")) {
                                            reader.beginObject();
                                            if (reader.nextName().equals("imageData")) {
                                                imageData = reader.nextString();
                                            }
                                            if (reader.nextName().equals("messageDigest")) {
                                                messageDigest = reader.nextString();
                                            }
                                            reader.endObject();

                                            // Names are resolved against the pack's resources
                                            // list. The actors and scenes branches use getActors
                                            // and getScenes in the same way.
                                            saveImage(BaseEntity.findByName(pack.getResources(), entityName), imageData, messageDigest);

                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                            } else {
                                reader.nextNull();
                            }
                        } else if (responseFieldName.equals("actors")) {
                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray();

                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    String entityName = null;
                                    String imageData = "";
                                    String messageDigest = "";
                                    if (reader.nextName().equals("name")) {
                                        entityName = reader.nextString();
                                        if (reader.nextName().equals("imageResponse")) {
                                            reader.beginObject();
                                            if (reader.nextName().equals("imageData")) {
                                                imageData = reader.nextString();
                                            }
                                            if (reader.nextName().equals("messageDigest")) {
                                                messageDigest = reader.nextString();
                                            }
                                            reader.endObject();

                                            saveImage(BaseEntity.findByName(pack.getActors(), entityName), imageData, messageDigest);
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                            } else {
                                reader.nextNull();
                            }
                        } else if (responseFieldName.equals("scenes")) {

                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray();

                                while (reader.hasNext()) {
                                    reader.beginObject();
                                    String entityName = null;
                                    String imageData = "";
                                    String messageDigest = "";
                                    if (reader.nextName().equals("name")) {
                                        entityName = reader.nextString();
                                        if (reader.nextName().equals("imageResponse")) {
                                            reader.beginObject();
                                            if (reader.nextName().equals("imageData")) {
                                                imageData = reader.nextString();
                                            }
                                            if (reader.nextName().equals("messageDigest")) {
                                                messageDigest = reader.nextString();
                                            }
                                            reader.endObject();

                                            saveImage(BaseEntity.findByName(pack.getScenes(), entityName), imageData, messageDigest);
                                        }
                                    }
                                    reader.endObject();
                                }
                                reader.endArray();
                            } else {
                                reader.nextNull();
                            }
                        }
                    }

                    // Reached only when every top-level field was consumed without an error.
                    // consumeContent after close releases the entity before SUCCESS is set.
                    reader.endObject();
                    reader.close();
                    response.getEntity().consumeContent();
                    result.setStatus(ResultCode.SUCCESS);
                    return result;


                // 1401 is the server's own code. A standard 401 falls to the default and becomes
                // ERROR.
                case 1401:// unAuthorized
                    result.setStatus(ResultCode.UNAUTHORIZED);
                    return result;

                default:
                    result.setStatus(ResultCode.ERROR);
                    return result;

            }

        } catch (UnsupportedEncodingException uee) {
            Log.e(tag, "Bad encoding in posting user");
            result.setStatus(ResultCode.ERROR);
        } catch (IOException e) {
            // JsonReader reports malformed syntax as an IOException, so broken JSON text lands
            // here as NETWORK_ERROR, just like connection failures in mid-stream. Structural
            // mismatches throw IllegalStateException instead and end as ERROR, as do the
            // RuntimeExceptions thrown by saveImage.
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
    protected TaskResult doInBackground(Pack... packs) {
        return fetchImages(packs);
    }

    @Override
    protected void onPostExecute(TaskResult taskResult) {
        deliverResult(taskResult);
    }
}
