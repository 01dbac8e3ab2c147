/*
 * Callback that receives a purchase flow's billing result and the purchase; BillingHelper forwards
 * these through purchaseFinishedHandler.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, Purchase info);
}
