/*
 * Tests main-menu navigation. openAndGoBack taps a button, waits for the expected screen and
 * returns with the back key, so each button is tried starting from the menu. The stage gets its
 * own sequence, because it stops the menu music and may need several back presses. The second test
 * checks three things: pausing drops the shared media player, resuming starts it again, and the
 * back key on the menu exits with status 0.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ir.bratevan.android.kafshdoozak.AppDriver;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.screens.create.StageScreen;
import ir.bratevan.android.kafshdoozak.screens.settings.SettingScreen;
import ir.bratevan.android.kafshdoozak.screens.showcase.ShowCaseScreen;
import ir.bratevan.android.kafshdoozak.screens.ticket.EventScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu: its buttons, the back key from each screen, the music, leaving the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class LanpgScreenTest {

    /** Taps a menu button, checks the screen it opens, and comes back with the back key. */
    private static void openAndGoBack(LauncherActivity activity, float x, float y, Class<?> screen) throws Exception {
        // The screen's simple name is the assertion message, so a failure names the button's
        // target; the second wait fails as well if back does not land on the menu.
        tap(activity, x, y);
        assertTrue(screen.getSimpleName(), runFrames(10, () -> screen.isInstance(activity.getLifecycle())));
        activity.onBackPressed();
        assertTrue(screen.getSimpleName(), runFrames(10, () -> activity.getLifecycle() instanceof LanpgScreen));
    }

    @Test
    public void eachMenuButtonOpensItsScreenAndTheBackKeyReturns() throws Exception {
        LauncherActivity activity = AppDriver.startAtMainMenu();
        openAndGoBack(activity, 95, 537, ChestScreen.class);
        openAndGoBack(activity, 505, 425, ShowCaseScreen.class);
        openAndGoBack(activity, 367, 537, EventScreen.class);
        openAndGoBack(activity, 930, 535, SettingScreen.class);
        openAndGoBack(activity, 930, 60, CoinScreen.class);

        // the stage stops the menu's music; the back key closes its panels, then leaves; the menu starts the music again
        tap(activity, 660, 540);
        assertTrue(runFrames(10, () -> activity.getLifecycle() instanceof StageScreen));
        // Entering the stage releases the menu's player and leaves the session field null.
        assertNull(AppSession.getInstance().mediaPlayer);
        // The back key first closes the stage's panels, so up to four presses are tried, stopping
        // as soon as the menu is current; the assertion after the loop fails if four were not
        // enough.
        for (int i = 0; i < 4 && !(activity.getLifecycle() instanceof LanpgScreen); i++) {
            activity.onBackPressed();
            runFrames(1, () -> activity.getLifecycle() instanceof LanpgScreen);
        }
        assertTrue(activity.getLifecycle() instanceof LanpgScreen);
        assertTrue(AppSession.getInstance().mediaPlayer.isPlaying());
    }

    @Test
    public void theMusicStopsWhileTheAppIsAwayAndTheBackKeyOnTheMenuLeavesTheApp() throws Exception {
        LauncherActivity activity = AppDriver.startAtMainMenu();
        assertTrue(AppSession.getInstance().mediaPlayer.isPlaying());
        AppDriver.controller().pause();
        // Pausing nulls the session's player, so no music plays while the app is away; resuming
        // brings back a player that is playing.
        assertNull(AppSession.getInstance().mediaPlayer);
        AppDriver.controller().resume();
        assertTrue(AppSession.getInstance().mediaPlayer.isPlaying());

        // exitStatus reports the status the back key's exit uses, and the menu must leave with 0.
        assertEquals((Integer) 0, AppDriver.exitStatus(activity::onBackPressed));
    }
}
