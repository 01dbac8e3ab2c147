/*
 * Receives the result of the pre-export check for the gallery's current cartoon. It always stops
 * the update timer. On success it opens a new ExportScreen for that cartoon with the ticket time
 * and free-ticket flag, and on failure it shows a connection notice for 4000 ms.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.android.kafshdoozak.screens.export.ExportScreen;
import ir.bratevan.android.kafshdoozak.util.screen.TimedCallback;
import ir.bratevan.android.kafshdoozakfinal.R;

class ExportCheckCallback implements TimedCallback
{
    final GalleryScreen screen;

    ExportCheckCallback(GalleryScreen gallerActivity)
    {
        this.screen = gallerActivity;
    }

    @Override
    public void onResult(boolean result, boolean hasFreeTicket, long timeSinceTicketIssue)
    {
        screen.updateTimer.finish();

        if(result){
            // Show convert screen.
            ExportScreen screen = new ExportScreen(this.screen.context2, this.screen.cartoon.getAnimation(), timeSinceTicketIssue, hasFreeTicket);
            this.screen.context2.registerScreen(screen);
            this.screen.context2.context.setLifecycle(screen);
        } else {
            this.screen.showNotice(this.screen.context2.context.getString(R.string.error_connection_server), 4000L);
        }
    }
}
