/*
 * Presets the rate-us counter, starts the app, goes from the main menu to the showcase and the
 * gallery, then leaves the gallery and expects RateUsScreen. Accepting the request records an
 * ACTION_EDIT store intent, returns to LanpgScreen and sets the counter to 100.
 */
package ir.bratevan.android.kafshdoozak.screens.rateus;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.gallery.GalleryScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request for a rating, made on leaving the gallery on some runs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class RateUsScreenTest {

    @Test
    public void onTheSecondRunLeavingTheGalleryAsksForARatingWhichOpensTheStore() throws Exception {
        // the gallery was left once on an earlier run
        PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());
        // Written through a fresh PrefsStore before startAtMainMenu, so the app starts with this
        // value.
        prefs.putInt(PrefKey.RATE_US_COUNTER, 2);
        LauncherActivity activity = AppDriver.startAtMainMenu();
        tap(activity, 505, 425);
        // Its result is not asserted; the gallery check below catches a miss.
        runFrames(5, () -> activity.getLifecycle() instanceof ShowCaseScreen);
        tap(activity, 660, 40);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));

        // Leaving the gallery is what triggers the request.
        tap(activity, 52, 548);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof RateUsScreen));
        // Accepting the request; Robolectric's shadow records the store intent instead of starting
        // it.
        tap(activity, 770, 330);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof LanpgScreen));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, store.getAction());
        assertEquals(Uri.parse("bazaar://details?id=ir.bratevan.android.kafshdoozakfinal"), store.getData());
        // After the rating the counter holds 100 instead of the 2 set above.
        assertEquals(100, prefs.getInt(PrefKey.RATE_US_COUNTER, 0));
    }
}
