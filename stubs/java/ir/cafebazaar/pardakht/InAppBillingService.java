// Stand-in for the Cafe Bazaar store app's billing service: billing is supported, nothing is owned and every purchase ends unpaid.
package ir.cafebazaar.pardakht;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class InAppBillingService extends Service {

    static final int RESULT_OK = 0;
    static final int RESULT_ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return new Billing();
    }

    /** The service's answers; a test may extend it to answer paid. */
    public static class Billing extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            // The list is empty whatever skus are asked for.
            reply.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle reply = new Bundle();
            // Every sku gets an error code and no BUY_INTENT entry, where the store returns an
            // intent to pay.
            reply.putInt("RESPONSE_CODE", RESULT_ERROR);
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", RESULT_OK);
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return reply;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return ITEM_NOT_OWNED;
        }
    }
}
