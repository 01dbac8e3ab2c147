/*
 * Drives BillingHelper from setup through a coin purchase under Robolectric. The billing service
 * binds to nothing, to the plain InAppBillingService.Billing binder, or to PaidStore.
 * setupWithStore registers the binder for the service component, starts setup and idles the main
 * looper so the connection is handled before any assertion. buy then starts the flow, and its
 * listener copies the outcome into the result and purchase fields.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.InAppBillingHelper;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.cafebazaar.pardakht.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The billing rules the coin purchase rests on, against the store stand-in (unpaid) or a store
 * that answers paid (PaidStore, here among the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    /** A store that starts a buy flow for every item. */
    public static class PaidStore extends InAppBillingService.Billing {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            // The reply holds only the buy intent and no response code; the test using it expects
            // the flow to wait for an activity result rather than fail at once.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("pay"), PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }
    }

    /**
     * result and purchase are written only by the listener in buy(), so result stays null while
     * the flow waits for an activity result.
     */
    BillingHelper billing;
    BillingResult result;
    Purchase purchase;

    @Before
    public void createHelper() {
        billing = new BillingHelper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    void setupWithStore(IBinder store) {
        if (store != null) {
            // Binding to this component name now hands back the given binder; with null nothing is
            // registered, so the bind finds no service.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.farsitel.bazaar", InAppBillingService.class.getName()), store);
        }
        billing.startSetup();
        // Idling runs the main-thread work queued by the bind, such as the connection callback,
        // before the test looks at the helper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void buy() {
        billing.launchPurchaseFlow("coin_100", "payload", (r, p) -> {
            result = r;
            purchase = p;
        });
    }

    @Test
    public void withoutStoreInAppIsNotSupported() {
        setupWithStore(null);
        assertFalse(billing.isInAppSupported());
    }

    @Test
    public void purchaseAtStandInStoreEndsUnpaid() {
        setupWithStore(new InAppBillingService.Billing());
        assertTrue(billing.isInAppSupported());
        buy();
        // The listener has already run here without any looper idling, and the failure must not be
        // reported as a user cancel.
        assertTrue(result.isFailure());
        assertTrue(result.getResponse() != InAppBillingHelper.USER_CANCELLED);
        assertNull(purchase);
    }

    @Test
    public void paidPurchaseWhoseSignatureDoesNotVerifyIsRefused() {
        setupWithStore(new PaidStore());
        buy();
        assertNull(result);
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coin_100\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Response code 0 with purchase JSON and a signature that does not verify must end as
        // VERIFICATION_FAILED, with no Purchase handed to the listener.
        billing.onActivityResult2(3, Activity.RESULT_OK, data);
        assertEquals(InAppBillingHelper.VERIFICATION_FAILED, result.getResponse());
        assertNull(purchase);
    }
}
