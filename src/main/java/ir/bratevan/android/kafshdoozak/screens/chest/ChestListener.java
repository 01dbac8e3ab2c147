/*
 * Routes taps on the chest screen's button group to its actions. A tap released inside the back
 * button returns to the previous screen, the coin container opens the coin screen and logs an
 * analytics event, and the redeem button shows a new redeem screen. Presses are ignored, and taps
 * that end outside do nothing.
 */
package ir.bratevan.android.kafshdoozak.screens.chest;

import ir.bratevan.android.kafshdoozak.screens.redeem.RedeemScreen;
import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.EventLabel;
import ir.bratevan.android.kafshdoozak.util.analytic.ScreenLabel;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class ChestListener implements ClickCallback<ItemContainer> {
    final ChestScreen chestScreen;

    ChestListener(ChestScreen chestScreen) {
        this.chestScreen = chestScreen;
    }

    @Override
    public void onPress(ItemContainer item, float x, float y, int pointer) {

    }

    @Override
    public void onTap(ItemContainer object, boolean inside,
                              float relativeX, float relativeY) {
        if (inside) {
            // Items are matched by identity against the screen's own sprites, so only the exact
            // objects added to the group trigger an action.
            if (object == chestScreen.backActor) {
                chestScreen.goBack();
            } else if (object == chestScreen.getCoinContainer()) {
                chestScreen.openCoinScreen();
                chestScreen.context.trackEvent(ScreenLabel.ENTER_COIN, EventLabel.CLICK, ActionLabel.CHEST.getLabel(), 0l);
            } else if (object == chestScreen.redeemActor) {
                RedeemScreen pendingDialog = new RedeemScreen(chestScreen.context);
                chestScreen.context.context.setLifecycle(pendingDialog);
            }
        }
    }

}
