/*
 * Downloads the bytes at a URL into a file on a worker thread and reports only a status, never a
 * payload, to the callback on the main thread. The body is streamed into a sibling file ending in
 * .part, which is renamed over the target once it is complete. ImageDownloader creates and starts
 * each instance.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ir.bratevan.frameroid.core.callback.Callback;

class DownloadFileTask extends AsyncTask<Void, Void, TaskResult> {

    private String url = null, filePath = null;
    private final String tag = DownloadFileTask.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////
    // handlers
    // ////////////////////////////////////////////////////////////////////////////////
    private final Callback<TaskResult> callback;


    // ////////////////////////////////////////////////////////////////////////////////
    // Ctor
    // ////////////////////////////////////////////////////////////////////////////////
    final ImageDownloader owner;

    public DownloadFileTask(ImageDownloader signInClient, String url, String destination, Callback callback) {
        owner = signInClient;
        this.callback = callback;
        this.url = url;
        this.filePath = destination;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // core methods
    // ////////////////////////////////////////////////////////////////////////////////
    protected TaskResult downloadToFile(Void... voids) {
        TaskResult result = new TaskResult();
        // The status starts as ERROR, so every path that does not reach the rename reports
        // failure, including a malformed URL or any IOException.
        result.setStatus(ResultCode.ERROR);
        try {
            URL url = new URL(this.url);

            // output here
            FileOutputStream output = null;
            InputStream inputStream = null;
            try {
                inputStream = url.openConnection().getInputStream();
                File file = new File(this.filePath);
                // Missing parent directories are created here. If they are absent and cannot be
                // made, the FileNotFoundException thrown is an IOException, so the result ends as
                // ERROR.
                if (!(file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                    throw new FileNotFoundException();
                } else {
                    // written beside the target and moved over it whole, so a reader of the earlier copy
                    // (the same file fetched for another row) never meets a part-written one
                    output = new FileOutputStream(this.filePath + ".part");
                }

                byte[] buffer = new byte[2048];
                int bytesOut;

                // read returns -1 at end of stream, and only bytesOut bytes are written each time,
                // so a 5000-byte body goes out as 2048, 2048 and 904.
                while ((bytesOut = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesOut);
                }
                output.close();
                // The stream is closed before the rename so all bytes are in the .part file. If
                // renameTo returns false, the result is ERROR.
                result.setStatus(new File(this.filePath + ".part").renameTo(file) ? ResultCode.SUCCESS : ResultCode.ERROR);
            } finally {
                // close it all here
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            result.setStatus(ResultCode.ERROR);
        }
        return result;
    }

    /**
     * This is called from onPostExecute, so the callback runs on the main thread.
     */
    protected void deliverResult(TaskResult result) {
        callback.accept(result);

    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        return downloadToFile(voids);
    }

    @Override
    protected void onPostExecute(TaskResult aVoid) {
        deliverResult(aVoid);
    }


}
