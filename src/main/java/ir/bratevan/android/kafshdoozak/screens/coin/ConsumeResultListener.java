/*
 * Handles the market's answer to consuming a coin purchase, finishing the update timer first on
 * every outcome. With retry set, a successful consume starts the plan's purchase again and flags a
 * reload, while a failed one shows an error to the user. Without retry, success animates the
 * user's earned coins and queries the price for the plan's tile name with the purchase token; a
 * failure is only logged.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.billing.ConsumeFinishedListener;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.android.kafshdoozakfinal.R;

class ConsumeResultListener implements ConsumeFinishedListener {
    final CoinScreen coinScreen;
    /**
     * PurchaseValidationCallback passes true when the server reported a duplicate and the local
     * coin total had not grown.
     */
    final boolean retry;
    final ConsumablePlan plan;

    ConsumeResultListener(CoinScreen coinScreen, boolean retry, ConsumablePlan plan) {
        this.coinScreen = coinScreen;
        this.retry = retry;
        this.plan = plan;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        Log.i(CoinScreen.TAG, "the consume result is " + result
                + " and purchase is " + purchase);
        coinScreen.updateTimer.finish();
        switch (result.getResponse()) {
            // consume succeeded
            case 0:
                if (retry) {
                    // No coin animation or result recording happens on this path; the purchase of the
                    // plan starts again and a reload is flagged.
                    coinScreen.startPurchase(plan);
                    coinScreen.needsReload = true;
                    Log.i(CoinScreen.TAG,
                            "last time the consume was not successful so now user can have the purchase again");
                } else {
                    coinScreen.animateCoins(coinScreen.context.getUserInfo()
                            .getCoinsEarned());
                    String tileName = plan.getTileName();
                    coinScreen.querySku(tileName, purchase.getPurchaseToken());
                }
                break;
            default:
                if (retry) {
                    coinScreen.showSecondaryMessage(R.string.error_coin_transaction);
                }
                Log.e(CoinScreen.TAG,
                        "error occurred during the consuming of the purchase in the market which was "
                                + purchase);
                break;
        }
    }
}
