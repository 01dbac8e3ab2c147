package ir.bratevan.android.kafshdoozak.screens.edit;

import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.util.screen.TimedCallback;
import ir.bratevan.android.kafshdoozakfinal.R;

class ExportCallback implements TimedCallback {

    final PlayerScreen screen;

    ExportCallback(PlayerScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(boolean success, boolean freeExport, long timeout) {
        // The timer stops on both outcomes. On success the export screen is set and attached
        // and the music this screen stopped may play again; on failure a connection error shows
        // for 4000 ms.
        screen.updateTimer.finish();
        if (success) {
            ExportScreen exportScreen = new ExportScreen(screen.app, screen.animationModel.getAnimation(), timeout, freeExport);
            screen.app.registerScreen(exportScreen);
            screen.app.context.setLifecycle(exportScreen);
            screen.app.soundEnabled = true;
        } else {
            screen.showNotice(screen.app.context.getString(R.string.error_connection_server), 4000L);
        }
    }
}
