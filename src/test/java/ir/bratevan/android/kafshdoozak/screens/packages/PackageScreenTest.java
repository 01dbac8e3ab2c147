/*
 * Drives the app under Robolectric from the main menu into the chest and then into a pack opened
 * from its wheel. Each outcome is checked in three places: the notice shown, the user's record on
 * the test Backend, and the local packs table. The @Before step fills activity and email, which
 * the helpers and tests share. openCard must run before download, because download waits on that
 * screen's button.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.screens.notify.NotifyScreen;
import ir.bratevan.android.kafshdoozak.screens.redeem.RedeemScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.drag;
import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.startAtMainMenu;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A pack opened from the chest's wheel: claimed as a prize, bought with coins (too few, or a gift code's), downloaded again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class PackageScreenTest {

    /**
     * Set fresh in openChest before each test; every helper taps and reads through it.
     */
    LauncherActivity activity;
    /**
     * The signed-in user's e-mail, the key for each Backend.user lookup here.
     */
    String email;

    /**
     * Fails at once if the tap at (95, 537) does not reach ChestScreen within runFrames' limit of
     * 5, so no test starts anywhere else.
     */
    @Before
    public void openChest() throws Exception {
        activity = startAtMainMenu();
        email = AppSession.getInstance().getUserInfo().getEmail();
        tap(activity, 95, 537);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ChestScreen));
    }

    /** Taps the wheel's card at x until its pack opens (a card opens once its images are in). */
    PackageScreen openCard(float x) throws Exception {
        // At most 20 tries, each a tap followed by up to 0.5 of waiting; if no tap opens the pack,
        // the cast below throws ClassCastException rather than returning null.
        for (int i = 0; i < 20 && !(activity.getLifecycle() instanceof PackageScreen); i++) {
            tap(activity, x, 300);
            runFrames(0.5, () -> activity.getLifecycle() instanceof PackageScreen);
        }
        return (PackageScreen) activity.getLifecycle();
    }

    /** Taps the download button once it shows (it waits for the pack's sticker page). */
    void download(PackageScreen screen) throws Exception {
        // The tap at (932, 538) is sent only after the button is visible, never while it is
        // hidden.
        assertTrue(runFrames(5, () -> screen.downloadButton.isVisible()));
        tap(activity, 932, 538);
    }

    boolean noticeIs(int text) {
        return activity.getString(text).equals(notice());
    }

    String serverPacks() {
        return Backend.user(email, "packs").toString();
    }

    /**
     * Reads one pack's access column by name from the app's SQLite database. -1 means there is no
     * row, which the tests keep apart from the 0 of a pack that is listed but not yet bought.
     */
    int access(String pack) {
        try (Cursor row = AppSession.getInstance().database.rawQuery("select access from packs where name = ?",
                new String[]{pack})) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    @Test
    public void prizePackIsRefusedUntilEarnedThenClaimedAndDownloadedAgain() throws Exception {
        // Unscrolled, the wheel has the prize pack agha_jalal at x = 490.
        PackageScreen screen = openCard(490);
        assertEquals("agha_jalal", screen.pack.getName());
        download(screen);
        // Without the first-cartoon flag the download is refused with cartoon_first, and the
        // server list gains nothing.
        assertTrue(runFrames(2, () -> noticeIs(R.string.cartoon_first)));
        assertFalse(serverPacks().contains("agha_jalal"));

        // the stage marks the first cartoon made
        AppSession.getInstance().getSettings().putBoolean(PrefKey.FIRST_CARTOON, true);
        download(screen);
        // With the flag set, the same button claims the pack: the server lists it, the retrieve
        // button shows, and the local row reads access 1 once the update timer stops.
        assertTrue(runFrames(5, () -> serverPacks().contains("agha_jalal")));
        assertTrue(runFrames(2, () -> screen.retrieveButton.isVisible()));
        assertTrue(runFrames(20, () -> access("agha_jalal") == 1 && !screen.updateTimer.isActive()));
        // A prize costs nothing: the starting 400 coins are untouched.
        assertEquals(400L, Backend.user(email, "coins"));

        // Path of the pack's first actor file, deleted so that the next tap has to fetch it again.
        File actor = new File(activity.getStorage().getFileName(
                AppSession.getInstance().bridge.findPack("agha_jalal").getActors().get(0)));
        assertTrue(actor.delete());
        // Same point as the download button; with the pack owned, this tap retrieves its files,
        // and the test waits for the actor file to come back.
        tap(activity, 932, 538);
        assertTrue(runFrames(20, () -> actor.exists() && !screen.updateTimer.isActive()));
    }

    @Test
    public void packDearerThanTheCoinsLeadsToTheCoinScreen() throws Exception {
        // Four leftward drags of 600 units each scroll the wheel until x = 70 holds the space
        // pack.
        for (int i = 0; i < 4; i++)
            drag(activity, 800, 300, 200, 300);
        PackageScreen screen = openCard(70);
        assertEquals("space", screen.pack.getName());
        download(screen);
        // Short of coins, the download sends the user to CoinScreen with not_enough_coin, and
        // nothing changes: 400 server coins, no server pack, access 0.
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CoinScreen));
        assertTrue(noticeIs(R.string.not_enough_coin));
        assertEquals(400L, Backend.user(email, "coins"));
        assertFalse(serverPacks().contains("space"));
        assertEquals(0, access("space"));
    }

    @Test
    public void giftCodeCoinsBuyAPackAtItsPrice() throws Exception {
        // Redeems a gift code first, as RedeemScreenTest.enterCode does, and waits for the lookup
        // timer to start and stop before taking the gifts.
        tap(activity, 933, 534);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof RedeemScreen));
        tap(activity, 500, 108);
        type(activity, "1000200030004000\n");
        assertTrue(runFrames(2, () -> ((RedeemScreen) activity.getLifecycle()).updateTimer.isActive()));
        assertTrue(runFrames(5, () -> !((RedeemScreen) activity.getLifecycle()).updateTimer.isActive()));
        tap(activity, 500, 490);
        assertTrue(runFrames(20, () -> activity.getLifecycle() instanceof ChestScreen));
        // The code adds 40 to the coins earned on this device.
        assertEquals(40, AppSession.getInstance().getUserInfo().getCoinsEarned());

        for (int i = 0; i < 4; i++)
            drag(activity, 800, 300, 200, 300);
        PackageScreen screen = openCard(70);
        assertEquals("space", screen.pack.getName());
        download(screen);
        assertTrue(runFrames(5, () -> serverPacks().contains("space")));
        // After the purchase both the server balance and the earned count read 0.
        assertEquals(0L, Backend.user(email, "coins"));
        assertTrue(runFrames(2, () -> AppSession.getInstance().getUserInfo().getCoinsEarned() == 0));
        assertTrue(runFrames(2, () -> screen.retrieveButton.isVisible()));
        assertTrue(runFrames(20, () -> access("space") == 1 && !screen.updateTimer.isActive()));

        // bought without a verified account: back invites to sign up
        tap(activity, 52, 548);
        assertTrue(runFrames(2, () -> activity.getLifecycle() instanceof NotifyScreen));
    }
}
