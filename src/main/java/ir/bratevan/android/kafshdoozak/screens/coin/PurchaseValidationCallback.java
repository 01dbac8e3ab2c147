/*
 * Handles the server's check of a coin purchase. If the purchase is new, the returned count is
 * added to the user, the reload flag is cleared, and the purchase is consumed without retry and
 * tracked. If the server calls it a duplicate, the outcome depends on whether the count exceeds
 * the local total. Failures finish the update timer and show a message. On SUCCESS the timer keeps
 * running until ConsumeResultListener finishes it.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.CountDuplicate;
import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.core.callback.Callback;

class PurchaseValidationCallback implements Callback<TaskResult> {
    final CoinScreen coinScreen;
    final Purchase purchase;
    final ConsumablePlan plan;

    PurchaseValidationCallback(CoinScreen coinScreen, Purchase purchase, ConsumablePlan plan) {
        this.coinScreen = coinScreen;
        this.purchase = purchase;
        this.plan = plan;
    }

    @Override
    public void accept(TaskResult t) {
        switch (t.getStatus()) {
            case SUCCESS:
                CountDuplicate info = (CountDuplicate) t.getUser();
                // The server count is scaled down with Dimens.scaleDown before any comparison with
                // the local total.
                long newTotal = Dimens.scaleDown(info.getCount());
                Log.i(CoinScreen.TAG, "total user coin is " + newTotal);
                long oldTotal = coinScreen.context.getUserInfo().getCoinsEarned();
                if (!info.getDuplicate()) {
                    coinScreen.context.getUserInfo().addCoins(newTotal);
                    coinScreen.needsReload = false;
                    coinScreen.consumePurchase(purchase, plan, false);
                    coinScreen.context.trackEvent(ScreenLabel.GET_COIN, EventLabel.PURCHASE, plan.getTileName(), 0l);
                } else {
                    Log.d(CoinScreen.TAG, "since the last time the consume didn't happen it starts to be consumed first");
                    // A local total of 100 and a server count of 150 counts as recent coin, so
                    // coins are added and the purchase is consumed normally. With 150 and 150
                    // nothing is added and the consume runs with retry, so on success the purchase
                    // starts again.
                    boolean isUserHasRecentCoin = (newTotal - oldTotal) > 0L;
                    if (isUserHasRecentCoin) {
                        coinScreen.context.getUserInfo().addCoins(newTotal);
                        coinScreen.needsReload = false;
                    }
                    coinScreen.consumePurchase(purchase, plan, !isUserHasRecentCoin);
                }
                break;
            case PERMISSION:
                coinScreen.updateTimer.finish();
                coinScreen.showSecondaryMessage(R.string.error_purchase);
                Log.e(CoinScreen.TAG, "error validating purchase from server");
                break;
            default:
                coinScreen.updateTimer.finish();
                coinScreen.showSecondaryMessage(R.string.complete_incomplete_purchase);
                Log.e(CoinScreen.TAG,
                        "error occurred during the purchase from the server");
                break;
        }
    }
}
