/*
 * Handles touches on the coin screen's plan items. Depending on the countdown, the free plan
 * either opens an offer or reports that no free coin is available. Each paid plan starts an in-app
 * purchase when the store supports it.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import ir.bratevan.android.kafshdoozak.util.billing.BillingException;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;

class CoinTouchListener implements ClickCallback<ShopItemActor> {
    final CoinScreen screen;

    CoinTouchListener(final CoinScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(ShopItemActor touchable, float touchX, float touchY, int pointerId) {
        // Pressing the free plan moves its timer with the button. onTap moves it back even
        // when the tap fails, so each shift is undone.
        if (touchable == screen.freePlanItem) {
            screen.shiftButtons(true, touchable.getWidth(), touchable.getHeight());
        }
    }

    @Override
    public void onTap(ShopItemActor touchable, boolean success,
                         float x, float y) {
        if (touchable == screen.freePlanItem) {
            screen.shiftButtons(false, touchable.getWidth(), touchable.getHeight());
        }
        if (success) {
            if (touchable == screen.freePlanItem) {
                // A free coin is offered only while the countdown has not expired; otherwise the
                // no_free_coin message appears.
                if (!screen.freeTimer.isExpired()) {
                    DeveloperCtaInterface.getInstance().showNewCta(3, 10, screen.context.context);
                } else {
                    screen.showSecondaryMessage(R.string.no_free_coin);
                }
            } else {
                // Without in-app support the sync store is destroyed after the notice. A
                // BillingException from startPurchase shows the same notice but keeps the store.
                if (screen.context.getSyncStore().isInAppSupported()) {
                    try {
                        // getItem returns the plan that createPlanItem gave this item.
                        screen.startPurchase(touchable.getItem());
                    } catch (BillingException e) {
                        screen.showNotice(screen.context.context.getApplicationContext().getString(R.string.error_purchase), 1000L);
                    }
                } else {
                    screen.showNotice(screen.context.context.getApplicationContext().getString(R.string.error_purchase), 1000L);
                    screen.context.getSyncStore().destroy();
                }
            }
        }
    }
}
