/*
 * Applies the server's reply to a free coin request, finishing the update timer in every case. On
 * success the returned amount is scaled down with Dimens.scaleDown, added to the user's coins and
 * animated. The grant time is then saved under LAST_FREE_TAPSELL_COIN_TIME, the free timer
 * restarts and the grant is tracked. Any other status shows the free coin error.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.IdHolder;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.core.callback.Callback;

class FreeCoinCallback implements Callback<TaskResult> {
    final CoinScreen coinScreen;

    FreeCoinCallback(CoinScreen coinScreen) {
        this.coinScreen = coinScreen;
    }

    @Override
    public void accept(TaskResult t) {
        coinScreen.updateTimer.finish();
        switch (t.getStatus()) {
            case SUCCESS:
                // A SUCCESS result is expected to carry an IdHolder; another type would fail this
                // cast.
                IdHolder id = (IdHolder) t.getUser();
                long total = Dimens.scaleDown(id.getId());
                Log.d(CoinScreen.TAG, "total number of user coin is " + total);
                coinScreen.context.getUserInfo().addCoins(total);
                coinScreen.animateCoins(total);
                coinScreen.context.getSettings().putLong(
                        PrefKey.LAST_FREE_TAPSELL_COIN_TIME,
                        System.currentTimeMillis());
                coinScreen.freeTimer.restart();
                coinScreen.context.trackEvent(ScreenLabel.GET_COIN, EventLabel.PURCHASE, "Free", 0l);
                break;
            default:
                coinScreen.showSecondaryMessage(R.string.free_coin_error);
                break;
        }
    }
}
