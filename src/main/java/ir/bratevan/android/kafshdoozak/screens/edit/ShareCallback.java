/*
 * Handles the result of a share request for the player screen. The screen's update timer stops on
 * every outcome. A SUCCESS status is recorded as a share-link analytics event for the edit screen,
 * and any other status shows the server connection error as a secondary message.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;

class ShareCallback implements Callback<TaskResult> {

    final PlayerScreen screen;

    ShareCallback(PlayerScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult result) {
        screen.updateTimer.finish();
        switch (result.getStatus()) {
            case SUCCESS:
                screen.app.trackEvent(ScreenLabel.INTERNAL_EDIT, EventLabel.SHARE_CARTOON_LINK, null, 0L);
                break;
            default:
                screen.showSecondaryMessage(R.string.error_connection_server);
                break;
        }
    }
}
