/*
 * Types gift codes on the redeem screen reached from the chest. Each result is checked in the
 * notice, the server's coin balance, the user's pack list and the local packs table. Every test
 * starts from openChest, and enterCode returns the screen it typed into so that tests can wait on
 * its update timer. A valid code is tried twice to show that it can be spent only once.
 */
package ir.bratevan.android.kafshdoozak.screens.redeem;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.screens.chest.ChestScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.startAtMainMenu;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift codes typed on the chest's redeem screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class RedeemScreenTest {

    /**
     * Shared with the helpers and set for each test in openChest.
     */
    LauncherActivity activity;
    String email;

    @Before
    public void openChest() throws Exception {
        activity = startAtMainMenu();
        email = AppSession.getInstance().getUserInfo().getEmail();
        tap(activity, 95, 537);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ChestScreen));
    }

    /** From the chest: the redeem button, the code typed in its box, then done on the keyboard. */
    RedeemScreen enterCode(String code) throws Exception {
        tap(activity, 933, 534);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof RedeemScreen));
        RedeemScreen screen = (RedeemScreen) activity.getLifecycle();
        tap(activity, 500, 108);
        type(activity, code + "\n");
        return screen;
    }

    boolean noticeIs(int text) {
        return activity.getString(text).equals(notice());
    }

    /**
     * Backend.user returns an Object; the cast and the unboxing throw if the user has no coins
     * value.
     */
    long serverCoins() {
        return (Long) Backend.user(email, "coins");
    }

    @Test
    public void malformedCodeIsRefused() throws Exception {
        // A short, dashed code is refused on the device: the screen stays and the server still
        // holds 400 coins.
        RedeemScreen screen = enterCode("12-34");
        assertTrue(runFrames(2, () -> noticeIs(R.string.redeem_is_invalid)));
        assertEquals(screen, activity.getLifecycle());
        assertEquals(400L, serverCoins());

        // what a gift code is: the help page in the browser
        tap(activity, 52, 52);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.app-help.example/what-is-redeem-code.html", help.getDataString());
    }

    @Test
    public void giftCodeGivesItsPackAndCoinsOnce() throws Exception {
        // A well-formed, unused code starts a lookup; the take button at (500, 490) is tapped only
        // after the timer stops.
        RedeemScreen screen = enterCode("1111222233334444");
        // the code's gifts are looked up, then shown with the take button
        assertTrue(runFrames(2, () -> screen.updateTimer.isActive()));
        assertTrue(runFrames(5, () -> !screen.updateTimer.isActive()));
        tap(activity, 500, 490);
        assertTrue(runFrames(5, () -> noticeIs(R.string.redeem_consumed_successfully)));
        // Taking the gifts raises the server balance from 400 to 600, lists space for the user and
        // sets 30 earned coins on the device.
        assertEquals(600L, serverCoins());
        assertTrue(Backend.user(email, "packs").toString().contains("space"));
        assertEquals(30, AppSession.getInstance().getUserInfo().getCoinsEarned());
        // Once the app is back at the chest, after up to 20 of waiting, the local row for space
        // reads access 1.
        assertTrue(runFrames(20, () -> activity.getLifecycle() instanceof ChestScreen));
        assertEquals(1, access("space"));

        // The same code again gets redeem_is_consumed, and the balance stays at 600.
        enterCode("1111222233334444");
        assertTrue(runFrames(5, () -> noticeIs(R.string.redeem_is_consumed)));
        assertEquals(600L, serverCoins());
    }

    /**
     * Same lookup as in PackageScreenTest: -1 when there is no row, otherwise the stored access
     * value.
     */
    int access(String pack) {
        try (Cursor row = AppSession.getInstance().database.rawQuery("select access from packs where name = ?",
                new String[]{pack})) {
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }
}
