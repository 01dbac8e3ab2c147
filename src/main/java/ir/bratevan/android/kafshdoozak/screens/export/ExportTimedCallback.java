/*
 * Receives the outcome reported through TimedCallback and always stops the update timer first. On
 * success it records the free-ticket flag and elapsed time, shows the main export state, clears
 * all three progress checkboxes and resets the shared flag. On failure it shows a connection error
 * for four seconds and navigates to the gallery.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import ir.bratevan.android.kafshdoozak.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.screen.TimedCallback;
import ir.bratevan.android.kafshdoozakfinal.R;

class ExportTimedCallback implements TimedCallback {
    final ExportScreen screen;

    ExportTimedCallback(ExportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(boolean success, boolean useFreeTicket, long elapsedMillis) {
        screen.updateTimer.finish();
        if (success) {
            screen.freeTicketEnabled = success && useFreeTicket;
            screen.updateFreeTicket(screen.freeTicketEnabled);
            screen.elapsedMillis = elapsedMillis;
            screen.navigator.setScreen(screen.mainState);
            screen.uploadCheckbox.setChecked(false);
            screen.convertCheckbox.setChecked(false);
            screen.downloadCheckbox.setChecked(false);
            screen.shared = false;
        } else {
            screen.showNotice(
                    screen.context.context.getString(R.string.error_connection_server), 4000L
            );
            screen.navigateTo(Screen.GALLERY);
        }
    }
}
