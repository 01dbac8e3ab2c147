/*
 * After a successful sync, polls ImageSync.isUpToDate on a background thread until the session has
 * no enabled pack or artwork, then passes SUCCESS or ERROR to a callback on the UI thread.
 * doInBackground delegates to waitForUpdates, and onPostExecute delegates to deliverResult.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.frameroid.core.callback.Callback;

class UpdateWaitTask extends AsyncTask<TaskResult, Void, TaskResult> {
    private final String TAG = UpdateWaitTask.class.getName();

    final ImageSync sync;
    private final Callback<TaskResult> callback;

    UpdateWaitTask(ImageSync sync, Callback<TaskResult> callback) {
        this.sync = sync;
        this.callback = callback;
    }

    /**
     * The arguments are ignored; the result starts as ERROR and becomes SUCCESS only when a check
     * passes.
     */
    protected TaskResult waitForUpdates(TaskResult... taskResults)
    {
        TaskResult taskResult = new TaskResult();
        taskResult.setStatus(ResultCode.ERROR);

        // Checks run about every 5 seconds. Once more than 300000 ms have passed, the method
        // returns ERROR, which comes to about 61 checks at most.
        long startTime = System.currentTimeMillis();
        long duration;
        while(true) {
            Log.i(TAG,"check if all updates are done");
            duration = System.currentTimeMillis() - startTime;
            if( duration > 1000 * 60 * 5) /*5 minutes*/ {
                return taskResult;
            }

            if(ImageSync.isUpToDate(sync.pack)) {
                taskResult.setStatus(ResultCode.SUCCESS);
                break;
            }

            try {
                Thread.sleep(1000 * 5); /* sleep 5 seconds */
            } catch (InterruptedException e1) {
                Log.e(TAG,"error occurred in sleeping Async thread");
                Thread.currentThread().interrupt();
                return taskResult;
            }
        }
        return taskResult;
    }

    protected void deliverResult(TaskResult taskResult) {
        callback.accept(taskResult);
    }

    @Override
    protected TaskResult doInBackground(TaskResult[] objects) {
        return waitForUpdates(objects);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        deliverResult(result);
    }
}
