/*
 * Walks a fresh app from the main menu to the stage, to the gallery through the showcase, and back
 * to the stage twice. At each step it checks the guide players and the tutorial counters kept in
 * PrefsStore. The stage counter is 1 after the first visit and 2 after the second, when the
 * guide-voice preference has turned false. On the third visit the stage's static background player
 * is null and the counter stays at 2. The order of visits matters, because the counters persist
 * across screens and across visits.
 */
package ir.bratevan.android.kafshdoozak.screens.create;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The spoken guides of the stage and the gallery: heard on the first visits, then switched off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class SpokenGuideTest {

    /**
     * Taps the main-menu button that leads to the stage and fails the test unless the stage
     * becomes current within the budget.
     */
    private static void openStage(LauncherActivity activity) throws Exception {
        tap(activity, 660, 540);
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof StageScreen));
    }

    private static void backToMenu(LauncherActivity activity) throws Exception {
        // Presses back at most four times and stops as soon as the main menu is current.
        for (int i = 0; i < 4 && !(activity.getLifecycle() instanceof LanpgScreen); i++) {
            activity.onBackPressed();
            // Gives each back press a frame budget to finish its transition; the result is ignored
            // because the assertion after the loop is the check.
            runFrames(1, () -> activity.getLifecycle() instanceof LanpgScreen);
        }
        assertTrue(activity.getLifecycle() instanceof LanpgScreen);
    }

    @Test
    public void theGuidesSpeakOnTheFirstTwoVisitsAndThenFallSilent() throws Exception {
        // A fresh start, so no tutorial counter has been written yet and each getInt falls back to
        // its default of 0.
        LauncherActivity activity = AppDriver.startAtMainMenu();
        // Reads the same preferences the app writes, so each visit's effect can be checked after
        // it.
        PrefsStore prefs = new PrefsStore(activity);
        openStage(activity);
        // The stage guide is heard through the stage's static backgroundPlayer.
        assertTrue(StageScreen.backgroundPlayer.isPlaying());
        assertEquals(1, prefs.getInt(PrefKey.STAGE_TUTORIAL, 0));
        backToMenu(activity);

        // The gallery is reached through the showcase; only the arrival at the gallery is
        // asserted.
        tap(activity, 505, 425);
        runFrames(5, () -> activity.getLifecycle() instanceof ShowCaseScreen);
        tap(activity, 660, 40);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof GalleryScreen));
        // guideVoice is a private field, so reflection reads the gallery's player from the current
        // lifecycle object.
        Field voice = GalleryScreen.class.getDeclaredField("guideVoice");
        voice.setAccessible(true);
        assertTrue(((MediaPlayer) voice.get(activity.getLifecycle())).isPlaying());
        assertEquals(1, prefs.getInt(PrefKey.GALLERY_TUTORIAL, 0));
        // Leaves the gallery straight back to the main menu.
        tap(activity, 52, 548);
        assertTrue(runFrames(3, () -> activity.getLifecycle() instanceof LanpgScreen));

        // the second visit to the stage is the last with a guide
        openStage(activity);
        assertTrue(StageScreen.backgroundPlayer.isPlaying());
        // The guide voice is read with a default of true, so the assertion passes only if the app
        // has stored false by the end of this second visit.
        assertFalse(prefs.getBoolean(PrefKey.GUIDE_VOICE, true));
        backToMenu(activity);
        openStage(activity);
        // On the third visit the stage's static player holds null.
        assertNull(StageScreen.backgroundPlayer);
        // The third visit does not raise the counter past 2.
        assertEquals(2, prefs.getInt(PrefKey.STAGE_TUTORIAL, 0));
    }
}
