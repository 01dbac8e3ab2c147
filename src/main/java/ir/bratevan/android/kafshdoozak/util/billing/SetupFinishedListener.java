/*
 * Callback run with the billing result once asynchronous helper setup completes.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
