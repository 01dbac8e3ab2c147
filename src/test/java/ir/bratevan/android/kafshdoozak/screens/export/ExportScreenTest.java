/*
 * Drives the export screen opened from the gallery row of the single cartoon cat, following its
 * navigator through the main, counter, progress, cancel and share states. openExport controls
 * whether the free silver ticket is available by stamping LAST_FREE_SILVER_TICKET_TIME with the
 * current time when it is not. showing compares the navigator's current screen by identity. The
 * exported video lands in the public Downloads folder and, like a shared link, is checked by the
 * zip entry names inside it.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.screens.convert.share.SharedLinks;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreenTest;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Export to a video through a convert mirror, with its silver ticket, from a gallery row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class ExportScreenTest {
    LauncherActivity activity;
    ExportScreen export;

    /** The user's "cat" in the export screen; a ticket was used a moment ago unless it is still there. */
    void openExport(boolean ticket) throws Exception {
        activity = GalleryScreenTest.openGallery("cat");
        if (!ticket)
            new PrefsStore(activity).putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, System.currentTimeMillis());
        GalleryScreenTest.rowButton(activity, GalleryScreenTest.EXPORT);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ExportScreen));
        export = (ExportScreen) activity.getLifecycle();
    }

    boolean showing(ir.bratevan.android.kafshdoozak.util.screen.Screen state) {
        // Identity comparison against the screen's own state objects, not a type check.
        return export.navigator.getCurrentScreen() == state;
    }

    String email() {
        // The session email keys the backend user whose coins are read and set.
        return AppSession.getInstance().getUserInfo().getEmail();
    }

    @Test
    public void aVideoIsMadeFromTheCartoonSentToAMirrorAndOfferedToShare() throws Exception {
        openExport(true);
        tap(activity, 500, 299);

        // Making the video takes a round trip, so the budget here is 20.
        assertTrue(runFrames(20, () -> showing(export.shareState)));
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cat.mp4");
        // The mp4 bytes still contain the cartoon's zip, which entries finds by its signature.
        assertEquals(Arrays.asList("cat.kaf", "cat__0.amr"), SharedLinks.entries(Files.readAllBytes(video.toPath())));
        // The export used up the free ticket.
        assertTrue(export.ticketCounter.isExpired());

        tap(activity, 500, 390);
        // The share tap starts a chooser; the send intent is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        // The stream is a file URI pointing at the video saved in Downloads.
        assertEquals(Uri.parse("file://" + video.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutATicketTheExportWaitsForOneBoughtWithCoinsAndCanBeCancelled() throws Exception {
        openExport(false);
        tap(activity, 500, 299);
        assertEquals(activity.getString(R.string.waiting_ticket), AppDriver.message(export, "altNotifyImage"));
        // Without a ticket, the export waits in the counter state and shows the waiting message.
        assertTrue(showing(export.counterState));

        tap(activity, 500, 421);
        assertTrue(runFrames(5, () -> showing(export.progressState)));
        // Worked number: buying the ticket with coins leaves 400 less the price of 80, that is 320
        // coins.
        assertEquals(400L - 80, Backend.user(email(), "coins"));

        tap(activity, 53, 546);
        // Cancelling asks first; the next tap confirms and returns to the main state.
        assertTrue(showing(export.cancelState));
        tap(activity, 620, 317);
        assertTrue(showing(export.mainState));
        // Lets time pass after the cancel so that any late result would show; the screen stays on
        // main and no video is written.
        runFrames(6, () -> false);
        assertTrue(showing(export.mainState));
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cat.mp4").exists());
    }

    @Test
    public void withTooFewCoinsTheCoinScreenOpensAndAnAdGivesTheTicket() throws Exception {
        openExport(false);
        // 20 coins are fewer than the 80 the ticket costs, so the purchase tap opens the coin
        // screen instead.
        Backend.setUser(email(), "coins", 20L);
        tap(activity, 500, 299);
        tap(activity, 500, 421);

        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CoinScreen));
        assertEquals(activity.getString(R.string.not_enough_coin), AppDriver.message(activity.getLifecycle(), "notifyImage"));
        activity.onBackPressed();
        // Back from the coin screen returns to the same export instance, and a second back leaves
        // the counter for the main state.
        assertTrue(runFrames(5, () -> activity.getLifecycle() == export));
        activity.onBackPressed();
        assertTrue(showing(export.mainState));

        tap(activity, 280, 45);
        // Watching an ad through AppDriver.watchAd grants the ticket.
        AppDriver.watchAd(activity);
        assertEquals(activity.getString(R.string.tapsell_ticket_successful), AppDriver.message(export, "notifyImage"));
        assertFalse(export.ticketCounter.isExpired());
        // The ad resets the stamp to 0; the default of -1 makes a missing key fail the assertion.
        assertEquals(0L, new PrefsStore(activity).getLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, -1L));
    }
}
