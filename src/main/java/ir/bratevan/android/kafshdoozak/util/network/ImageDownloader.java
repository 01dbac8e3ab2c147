/*
 * Starts background tasks either to fetch a server image or to download a file to disk. Both kinds
 * go onto AsyncTask's serial executor, so they run one at a time in submission order. The User
 * passed to downloadImage is kept in a field that FetchImageTask reads for its credentials.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageType;
import ir.bratevan.android.kafshdoozak.util.user.User;
import ir.bratevan.frameroid.core.callback.Callback;

public class ImageDownloader {
    private static final String tag = ImageDownloader.class.getName();

    User listener;

    // ////////////////////////////////////////////////////////////////////////////////
    // Public API
    // ////////////////////////////////////////////////////////////////////////////////
    public void downloadImage(ImageType imageType, String imageName, int imageRevision, User listener, Callback<TaskResult> callback) {
        Log.i(tag, "downloading imageType : " + imageType + " , with name : " + imageName);
        String urlAddress;
        // The template's placeholders are filled in turn. For example, a folder name of thumbs, a
        // name of a7 and revision 3 give a path ending in thumbs_V2/a7 with the query rev=3.
        urlAddress = "http://www.app-server.example/api/image/{image_type}_V2/{image_name}?rev={rev}".replace("{image_type}", imageType.getFolderName()).replace("{image_name}", imageName).replace("{rev}", String.valueOf(imageRevision));

        this.listener = listener;
        try {
            new FetchImageTask(this, callback, urlAddress).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } catch (Exception e) {
            Log.e(tag, "error occurred in executing async task", e);
            new FetchImageTask(this, callback, urlAddress).execute();
        }

    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Public API
    // ////////////////////////////////////////////////////////////////////////////////
    public void downloadFile(String url, String destination, Callback<TaskResult> callback) {

        try {
            new DownloadFileTask(this, url, destination, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } catch (Exception e) {
            Log.e(tag, "error occurred in executing async task", e);
            new DownloadFileTask(this, url, destination, callback).execute();
        }

    }


}
