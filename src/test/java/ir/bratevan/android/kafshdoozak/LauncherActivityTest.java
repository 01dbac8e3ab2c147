/*
 * Drives a fresh start through the splash screen with the replacement backend running. One tap on
 * the splash must accept the terms. After it the main menu must show, the accepted terms version
 * must be stored as 2, and the backend must hold exactly one more user than before.
 */
package ir.bratevan.android.kafshdoozak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import backend.BackendServer;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.splash.SplashScreen;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefsStore;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class LauncherActivityTest {

    @Test
    public void agreeingToTheTermsRegistersAnAnonymousUserAndOpensTheMainMenu() throws Exception {
        BackendServer.start();
        // Counted before the start, so the check at the end measures only the registration this
        // launch makes, whatever users the backend already holds.
        int usersBefore = Backend.userCount();
        LauncherActivity activity = AppDriver.start();
        assertTrue(activity.getLifecycle() instanceof SplashScreen);

        tap(activity, 670, 460);

        assertTrue(runFrames(20, () -> activity.getLifecycle() instanceof LanpgScreen));
        assertEquals(2, new PrefsStore(activity).getInt(PrefKey.TERMS_VERSION, 0));
        // Registration may finish some frames after the screen switch, so this wait's result is
        // ignored. The exact count below then catches both a missing and a duplicate registration.
        runFrames(5, () -> Backend.userCount() > usersBefore);
        assertEquals(usersBefore + 1, Backend.userCount());
    }
}
