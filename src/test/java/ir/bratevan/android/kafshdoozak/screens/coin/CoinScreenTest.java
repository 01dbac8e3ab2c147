package ir.bratevan.android.kafshdoozak.screens.coin;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import backend.Backend;
import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.billing.BillingHelperTest;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.cafebazaar.pardakht.InAppBillingService;

import static ir.bratevan.android.kafshdoozak.AppDriver.notice;
import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.startAtMainMenu;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static ir.bratevan.android.kafshdoozak.AppDriver.watchAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coins from the main menu's coin counter: a plan bought through the store (which the stand-in leaves unpaid, and
 * whose paid answer the app's own signature check refuses, as no store key is at hand) and free coins for an ad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class CoinScreenTest {

    /**
     * Set by openCoinScreen, and every helper reads this one activity, so openCoinScreen must run
     * first in each case.
     */
    LauncherActivity activity;

    long serverCoins() {
        // Reads the server record for the session's current email. The value is unboxed, so a
        // missing coins entry fails the test with an exception.
        return (Long) Backend.user(AppSession.getInstance().getUserInfo().getEmail(), "coins");
    }

    void openCoinScreen(InAppBillingService.Billing store) throws Exception {
        activity = startAtMainMenu(store);
        tap(activity, 880, 62);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CoinScreen));
    }

    boolean noticeIs(int text) {
        // True only when the current notice equals the string exactly, so a notice with extra text
        // does not match.
        return activity.getString(text).equals(notice());
    }

    @Test
    public void planBoughtAtTheUnpaidStoreEndsInTheFailureNotice() throws Exception {
        openCoinScreen(new InAppBillingService.Billing());
        tap(activity, 561, 207);
        assertTrue(runFrames(3, () -> noticeIs(R.string.error_purchase)));
        assertEquals(400L, serverCoins());
        assertEquals(20, AppSession.getInstance().getUserInfo().getCoinsEarned());
    }

    @Test
    public void paidPlanWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        openCoinScreen(new BillingHelperTest.PaidStore());
        tap(activity, 561, 207);
        // One frame lets the buy request reach the activity. Request code 3 is the one the answer
        // below is sent back with.
        runFrames(1, () -> false);
        assertEquals(3, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Unlike the unpaid store, this one leaves no error notice at this point.
        assertFalse(noticeIs(R.string.error_purchase));

        // the store's buy page answers paid, signed with a key that is not the app's (no store key is at hand, so a
        // paid purchase cannot verify and no coins arrive); the device hands the answer to the activity
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"CONSUMABLE_PLAN_1\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // onActivityResult is protected on Activity, so reflection calls it as the system would,
        // with the same request code 3.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 3, Activity.RESULT_OK, paid);
        assertTrue(runFrames(3, () -> noticeIs(R.string.error_purchase)));
        assertEquals(400L, serverCoins());
    }

    @Test
    public void theBackendRefusesAPurchasesValidationAndAddsNoCoins() throws Exception {
        openCoinScreen(new InAppBillingService.Billing());
        // as the app reports a purchase that passed its check
        ((CoinScreen) activity.getLifecycle()).recordPurchase(ConsumablePlan.CONSUMABLE_PLAN_1,
                new Purchase("{\"productId\":\"CONSUMABLE_PLAN_1\",\"purchaseToken\":\"t2\"}", "c2lnbmF0dXJl"));
        assertTrue(runFrames(3, () -> noticeIs(R.string.error_purchase)));
        assertEquals(400L, serverCoins());
        assertEquals(20, AppSession.getInstance().getUserInfo().getCoinsEarned());
    }

    @Test
    public void freeCoinsForWatchingAnAdThenNoneUntilTheTimerEnds() throws Exception {
        openCoinScreen(new InAppBillingService.Billing());
        tap(activity, 283, 228);
        watchAd(activity);
        // From the 400 the refused cases keep, the ad adds 160 on the server, and the earned count
        // goes from 20 to 28.
        assertTrue(runFrames(5, () -> serverCoins() == 560L));
        assertTrue(runFrames(2, () -> AppSession.getInstance().getUserInfo().getCoinsEarned() == 28));
        long granted = AppSession.getInstance().getSettings().getLong(PrefKey.LAST_FREE_TAPSELL_COIN_TIME, 0L);
        // The grant time must be stamped within the last minute, and the next tap is refused
        // against it.
        assertTrue(System.currentTimeMillis() - granted < 60000);

        tap(activity, 283, 228);
        assertTrue(runFrames(2, () -> noticeIs(R.string.no_free_coin)));
        // The refusal comes before any ad is launched, so no activity was started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(560L, serverCoins());
    }
}
