/*
 * Wraps a user and an item position in an ImageSaveRequest and runs an ArtworkFetchTask on it,
 * reporting through the given callback.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

public class ImageSaver {
    private static final String TAG = ImageSaver.class.getName();

    public void saveImage(User source, Integer itemPosition, Callback<TaskResult> callback) {
        ImageSaveRequest imageSaveRequest = new ImageSaveRequest(this);
        imageSaveRequest.setSource(source);
        imageSaveRequest.setPosition(itemPosition);
        try {
            // Tries the serial executor first. If that throws, a new task is started with execute,
            // since one AsyncTask instance cannot be executed twice.
            new ArtworkFetchTask(this, callback)
                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, imageSaveRequest);
        } catch (Exception e) {
            new ArtworkFetchTask(this, callback).execute(imageSaveRequest);
        }
    }

}
