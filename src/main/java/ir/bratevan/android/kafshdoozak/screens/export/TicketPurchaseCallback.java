/*
 * Handles the result of buying an export ticket with coins. On success it credits the scaled
 * returned amount and resets the stored free-ticket time. It then sets the ticket count to one,
 * hides the free ticket and the purchase button, and either resumes the pending export or returns
 * to the main state. NOT_ENOUGH sends the user to the coin screen. Every branch stops the update
 * timer; the success branch does so only after navigating.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.android.kafshdoozak.util.network.TaskResult;
import ir.bratevan.android.kafshdoozak.util.model.data.IdHolder;
import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.core.callback.Callback;
import ir.bratevan.frameroid.core.layout.Dimens;

class TicketPurchaseCallback implements Callback<TaskResult> {
    final ExportScreen screen;


    TicketPurchaseCallback(ExportScreen screen) {
        this.screen = screen;
    }

    @Override
    public void accept(TaskResult result) {
        switch (result.getStatus()) {

            case SUCCESS:
                // The purchase result's id, passed through Dimens.scaleDown, is the new coin balance.
                // It is stored and also drives the coin animation below.
                long ticketMillis = Dimens.scaleDown(
                        ((IdHolder) result.getUser()).getId()
                );
                this.screen.context.getUserInfo().addCoins(
                        ticketMillis
                );
                // Writes 0 to LAST_FREE_SILVER_TICKET_TIME, overwriting any earlier stored time.
                this.screen.context.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
                this.screen.ticketCounter.setCount(1);
                this.screen.updateFreeTicket(false);
                this.screen.purchaseButton.setVisible(false);
                // Go on with the export that asked for the ticket if there is one. Otherwise go to
                // the main export state.
                if (this.screen.quality == null)
                    this.screen.navigator.setScreen(this.screen.mainState);
                else
                    this.screen.requestExport(this.screen.quality);

                this.screen.updateTimer.finish();
                // The same scaled amount that was given to addCoins is animated here.
                this.screen.animateCoins(
                        ticketMillis
                );
                // The spend is tracked with no label and a value of 0.
                this.screen.context.trackEvent(
                        ScreenLabel.COIN_SPENT, EventLabel.EXPORT_TICKET, null, 0
                );
                break;
            case NOT_ENOUGH:
                this.screen.updateTimer.finish();
                this.screen.showMessage(R.string.not_enough_coin);
                this.screen.openCoinScreen();
                this.screen.context.trackEvent(
                        ScreenLabel.ENTER_COIN, EventLabel.NOT_ENOUGH, ActionLabel.EXPORT.getLabel(), 0
                );
                // The error log comes after the analytics event. No ticket state changes in this
                // branch.
                Log.e(ExportScreen.TAG,"not enough coin to buy silver ticket");
                break;
            // Any other status only stops the timer, and the user sees no message.
            default:
                this.screen.updateTimer.finish();
                break;
        }
    }
}
