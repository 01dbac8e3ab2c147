/*
 * Accepts a TaskResult and does nothing with it; the stored screen is never read.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.frameroid.core.callback.Callback;

class NoOpCallback implements Callback<TaskResult> {

    final PackageScreen screen;

    NoOpCallback(PackageScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult taskResult) {
    }
}
