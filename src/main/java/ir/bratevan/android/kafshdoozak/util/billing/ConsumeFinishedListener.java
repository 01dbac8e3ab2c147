/*
 * Callback that receives the consumed purchase and its billing result; BillingHelper passes it
 * consumption results.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;

public interface ConsumeFinishedListener{
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
