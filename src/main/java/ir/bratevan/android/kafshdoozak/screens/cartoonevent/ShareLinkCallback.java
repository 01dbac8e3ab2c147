/*
 * Ends a share-link request by stopping the screen's timer. On SUCCESS it only raises
 * shareLinkReady, so the screen's next onLoad opens the showcase; any other status shows a
 * connection error.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class ShareLinkCallback implements Callback<TaskResult> {

  final CartoonSelectScreen outer;

  ShareLinkCallback(CartoonSelectScreen outer) {
    this.outer = outer;
  }

  @Override public void accept(TaskResult result) {
    outer.updateTimer.finish();
    switch (result.getStatus()) {
      case SUCCESS:
        outer.shareLinkReady = true;
        break;
      default:
        outer.showMessage(R.string.error_connection);
        break;
    }
  }
}
