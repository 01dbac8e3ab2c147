/*
 * Handles the market's answer to a coin purchase for one plan. A successful purchase is checked
 * with PurchaseVerifier against its original JSON and signature. If it passes, the update timer
 * begins and the purchase is sent for recording; otherwise an error notice shows for 1000 ms. A
 * user cancel is only logged, and any other response shows the same notice.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.billing.PurchaseVerifier;
import ir.bratevan.android.kafshdoozak.util.billing.PurchaseFinishedListener;
import ir.bratevan.android.kafshdoozak.util.network.HeaderCrypto;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.android.kafshdoozakfinal.R;

class PurchaseResultListener implements PurchaseFinishedListener {
    final CoinScreen coinScreen;
    final ConsumablePlan plan;

    PurchaseResultListener(CoinScreen coinScreen, ConsumablePlan plan) {
        this.coinScreen = coinScreen;
        this.plan = plan;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.i(CoinScreen.TAG, "purchase result is " + result + " and purchase is " + purchase);
        switch (result.getResponse()) {
            // purchase succeeded
            case 0:
                if (PurchaseVerifier.verify(HeaderCrypto.decryptConstant(), purchase.getOriginalJson(),
                        purchase.getSignature()) == true) {
                    // Both PurchaseValidationCallback and ConsumeResultListener finish
                    // updateTimer, so it stays running across the server check and the consume.
                    coinScreen.updateTimer.begin();
                    coinScreen.recordPurchase(plan, purchase);
                } else {
                    String errorMsg = coinScreen.context.context
                            .getApplicationContext()
                            .getString(
                                    R.string.error_purchase);
                    coinScreen.showNotice(errorMsg,
                            1000L);
                }
                break;
            // cancelled by the user
            case -1005:
                Log.i(CoinScreen.TAG,
                        "purchased has canceled by user");
                break;
            default:
                String errorMsg = coinScreen.context.context
                        .getApplicationContext().getString(
                                R.string.error_purchase);
                coinScreen.showNotice(errorMsg,
                        1000L);
                break;

        }
    }
}
