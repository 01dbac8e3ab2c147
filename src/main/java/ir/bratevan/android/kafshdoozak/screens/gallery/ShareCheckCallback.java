/*
 * Receives the result of the pre-share check. It always stops the update timer. On success it
 * switches to a new ShareSelectCartoonScreen and records a share-link event, and on failure it
 * shows a connection error message.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.android.kafshdoozak.screens.convert.share.ShareSelectCartoonScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.screen.TimedCallback;
import ir.bratevan.android.kafshdoozakfinal.R;

class ShareCheckCallback implements TimedCallback
{
    final GalleryScreen screen;

    ShareCheckCallback(GalleryScreen gallerActivity)
    {
        this.screen = gallerActivity;
    }

    @Override
    public void onResult(boolean result, boolean hasFreeTicket, long timeSinceTicketIssue)
    {
        screen.updateTimer.finish();

        if(result)
        {
            ShareSelectCartoonScreen shareSelectScreen = new ShareSelectCartoonScreen(this.screen.context2);
            screen.context2.context.setLifecycle(shareSelectScreen);
            // The event is recorded only when the share screen actually opens.
            screen.context2.trackEvent(ScreenLabel.GALLERY, EventLabel.SHARE_CARTOON_LINK, null, 0);
        } else {
            this.screen.showMessage(R.string.error_connection_server);
        }
    }
}
