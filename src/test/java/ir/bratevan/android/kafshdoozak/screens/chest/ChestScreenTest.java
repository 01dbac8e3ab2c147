package ir.bratevan.android.kafshdoozak.screens.chest;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.bratevan.android.kafshdoozak.LauncherActivity;
import ir.bratevan.android.kafshdoozak.entity.Pack;
import ir.bratevan.android.kafshdoozak.screens.coin.CoinScreen;
import ir.bratevan.android.kafshdoozak.screens.lanpg.LanpgScreen;
import ir.bratevan.android.kafshdoozak.screens.redeem.RedeemScreen;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.cafebazaar.pardakht.InAppBillingService;

import static ir.bratevan.android.kafshdoozak.AppDriver.runFrames;
import static ir.bratevan.android.kafshdoozak.AppDriver.startAtMainMenu;
import static ir.bratevan.android.kafshdoozak.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chest from the main menu: its wheel of packs, the pending purchases it checks, its buttons and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi")
public class ChestScreenTest {

    /** The store app holding one coin purchase not yet consumed, signed with a key that is not the app's. */
    static class OwningStore extends InAppBillingService.Billing {
        /**
         * Counts getPurchases calls. It is volatile so an update made on another thread is visible
         * to the test's polling reads.
         */
        volatile int asked;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            asked++;
            // The base reply is kept and its two lists are extended together, so the added
            // purchase and its signature share the same index.
            Bundle reply = super.getPurchases(apiVersion, packageName, type, continuationToken);
            reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"CONSUMABLE_PLAN_1\",\"purchaseToken\":\"t1\"}");
            reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmF0dXJl");
            return reply;
        }
    }

    @Test
    public void wheelShowsUnownedPrizePacksFirstAndTheButtonsLeadOnAndBack() throws Exception {
        OwningStore store = new OwningStore();
        LauncherActivity activity = startAtMainMenu(store);
        // Calls made during startup are recorded first, so the later wait proves the chest made a
        // query of its own.
        int asked = store.asked;
        tap(activity, 95, 537);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof ChestScreen));
        ChestScreen chest = (ChestScreen) activity.getLifecycle();

        List<String> names = new ArrayList<>();
        for (Pack pack : chest.packs)
            names.add(pack.getName());
        // The exact order is asserted, so any change in pack data or sorting breaks this list.
        assertEquals(Arrays.asList("agha_jalal", "hamshagerdi", "special_effects", "space", "park"), names);
        String seen = AppSession.getInstance().getSettings().getString(PrefKey.SEEN_PACKS, "");
        // Every pack on the wheel must be recorded in SEEN_PACKS as its name followed by "##".
        for (String name : names)
            assertTrue(seen.contains(name + "##"));
        assertFalse(AppSession.getInstance().isRegistered());

        // pending purchases are asked of the store; one whose signature does not verify is not taken
        assertTrue(runFrames(5, () -> store.asked > asked));
        // pendingQueue is private, so reflection reads it. A size of 0 shows the unverified
        // purchase was not queued.
        Field pending = AppSession.class.getDeclaredField("pendingQueue");
        pending.setAccessible(true);
        assertEquals(0, ((List<?>) pending.get(AppSession.getInstance())).size());

        // back on the redeem screen first closes its keyboard (which covers its back button)
        tap(activity, 933, 534);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof RedeemScreen));
        activity.onBackPressed();
        // The condition never holds, so half a second of frames runs, and the screen must not have
        // changed. Only the second back returns to the same chest instance.
        runFrames(0.5, () -> false);
        assertTrue(activity.getLifecycle() instanceof RedeemScreen);
        activity.onBackPressed();
        assertTrue(runFrames(2, () -> activity.getLifecycle() == chest));

        tap(activity, 880, 62);
        assertTrue(runFrames(5, () -> activity.getLifecycle() instanceof CoinScreen));
        tap(activity, 52, 548);
        assertTrue(runFrames(2, () -> activity.getLifecycle() == chest));

        // The same corner tap is back on both screens: on the coin screen it returned to the
        // chest, and here on the chest it leaves for the main menu.
        tap(activity, 52, 548);
        assertTrue(runFrames(2, () -> activity.getLifecycle() instanceof LanpgScreen));
    }
}
