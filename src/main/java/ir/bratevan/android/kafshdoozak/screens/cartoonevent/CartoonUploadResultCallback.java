/*
 * Handles the server's answer to a cartoon upload. Whatever the status, it first deletes the
 * temporary zip and stops the timer. On SUCCESS it records the free ticket time, keeps the
 * returned cartoon, shows the upload screen and logs the send. Any other status shows a general
 * error and returns to the header screen.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.model.data.Cartoon;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class CartoonUploadResultCallback implements Callback<TaskResult> {

  final CartoonUploadCallback callback;

  CartoonUploadResultCallback(CartoonUploadCallback outer) {
    callback = outer;
  }

  @Override public void accept(TaskResult taskResult) {
    callback.outer.context.context.getStorage().delete(callback.zipFile);
    callback.outer.updateTimer.finish();
    switch (taskResult.getStatus()) {
      case SUCCESS:
        callback.outer.recordFreeTicketTime();
        // getUser carries the created Cartoon here; setting it is what enables the share button.
        callback.outer.cartoonResult = (Cartoon) taskResult.getUser();
        callback.outer.navigator.setScreen(callback.outer.uploadScreen);
        callback.outer.context.trackEvent(ScreenLabel.EVENT, EventLabel.SENT_CARTOON, callback.outer.event.getName(),
            0L);
        break;
      default:
        callback.outer.showNotice(callback.outer.context.context.getString(R.string.event_general_error), 3000L);
        callback.outer.navigator.setScreen(callback.outer.headerScreen);
        break;
    }
  }
}
