/*
 * Adapts an untyped Callback to Callback<TaskResult> by handing each result straight to it without
 * looking at it.
 */
package ir.bratevan.android.kafshdoozak.util.cache;

import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;

final class ForwardingCallback implements Callback<TaskResult> {

    final Callback callback;

    ForwardingCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Forwards input unchanged to the wrapped callback.
     */
    public void accept(TaskResult input) {
        callback.accept(input);
    }
}
