/*
 * Turns taps on the export screen's widgets into actions on the owning ExportScreen: starting or
 * gating an export, switching its state screens, cancelling, sharing the finished video and
 * opening coin or free-ticket offers. It keeps no state of its own and matches the tapped widget
 * by reference against the screen's package-visible fields.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.content.Intent;
import android.net.Uri;

import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.upload.UploadPriority;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.Widget;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

/**
 * Class listens on clicks on export screen and takes proper action based on the pressed button.
 */
class ExportButtonListener implements ClickCallback<Widget> {
    final ExportScreen screen;

    ExportButtonListener(ExportScreen owner) {
        screen = owner;
    }

    /**
     * Does nothing, so a press alone never triggers an action.
     */
    @Override
    public void onPress(Widget widget, float x, float y, int pointer) {

    }

    @Override
    public void onTap(Widget widget, boolean clicked, float x, float y) {
        // Only a tap reported as a click acts, and the first widget that matches by reference
        // wins.
        if (clicked) {
            if (widget == screen.ticketButton) {
                // The ticket button passes no quality, so the counter state opens with quality
                // null.
                screen.selectQuality(null);
            } else if (widget == screen.qualityButton) {
                screen.requestExport(UploadPriority.HIGH);
            } else if (widget == screen.backButton) {
                screen.onBackPressed();
            } else if (widget == screen.cancelButton) {
                screen.navigator.setScreen(screen.cancelState);
            } else if (widget == screen.shareButton) {
                // releaseResources reads this flag and records one share event when the screen is
                // released.
                screen.shared = true;
                // Sends the exported video at filePath as an MP4 file URI through a chooser.
                Uri uri = Uri.parse("file://" + screen.filePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, screen.context.context.getString(R.string.export_share_video_message));
                screen.context.context.startActivity(Intent.createChooser(shareIntent, screen.context.context.getString(R.string.export_share_video)));
            } else if (widget == screen.overlay) {
                screen.onBackPressed();
            } else if (widget == screen.yesButton) {
                // Confirming stops the tasks first, then resets the free ticket button to the flag
                // given at construction and returns to the quality state.
                screen.cancelExport();
                screen.updateFreeTicket(screen.freeTicketEnabled);
                screen.navigator.setScreen(screen.mainState);
                screen.context.trackEvent(ScreenLabel.EXPORT, screen.quality == UploadPriority.HIGH ? EventLabel.HIGH_QUALITY : EventLabel.LOW_QUALITY, "Cancel", 0L);
            } else if (widget == screen.noButton) {
                // Declining goes back to the progress state, and the tasks were never stopped.
                screen.navigator.setScreen(screen.progressState);
            } else if (widget == screen.freeTicketButton) {
                DeveloperCtaInterface.getInstance().showNewCta(3, 10, screen.context.context);
            } else if (widget == screen.purchaseButton) {
                screen.scheduleExit();
            }else if (widget == screen.getCoinContainer()){
                screen.openCoinScreen();
                screen.context.trackEvent(ScreenLabel.ENTER_COIN, EventLabel.CLICK, ActionLabel.EXPORT.getLabel(), 0L);
            }
        }
    }
}
