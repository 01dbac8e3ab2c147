/*
 * Handles taps on the splash screen's terms buttons. Cancel finishes the activity and exits the
 * process. Agree records terms version 2, starts syncing, then hides the terms panel.
 */
package ir.bratevan.android.kafshdoozak.screens.splash;

import ir.bratevan.android.kafshdoozak.util.preferences.PrefKey;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class AgreementListener implements ClickCallback<ItemContainer> {
    final SplashScreen screen;

    AgreementListener(SplashScreen splashScreen) {
        this.screen = splashScreen;
    }

    @Override
    public void onPress(ItemContainer item, float x, float y, int pointer) {

    }

    @Override
    public void onTap(ItemContainer item, boolean hit, float x, float y) {
        if (hit) {
            if (item == screen.cancelButton) {
                screen.context.context.finish();
                System.exit(0);
            } else if (item == screen.agreeButton) {
                // 2 is the only stored value readTermsVersion treats as accepted, so the terms
                // stay hidden on later launches.
                screen.context.getSettings().putInt(PrefKey.TERMS_VERSION, 2);
                screen.startSync();
                screen.showTerms = false;
            }
        }
    }
}
