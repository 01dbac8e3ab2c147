/*
 * Routes taps on the popular screen's top bar to its back action. onTap calls screen.onBackPressed
 * only when the boolean argument is true and the tapped item is the screen's backButton. Presses
 * are ignored.
 */
package ir.bratevan.android.kafshdoozak.screens.popular;

import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class BackTouchListener implements ClickCallback<ItemContainer> {

    final PopularCartoonScreen screen;

    BackTouchListener(PopularCartoonScreen populartoonscreen) {
        screen = populartoonscreen;
    }

    @Override
    public void onPress(ItemContainer itemcontainer, float f, float f1, int i) {
    }

    @Override
    public void onTap(ItemContainer itemcontainer, boolean flag, float f, float f1) {
        if(flag && itemcontainer == screen.backButton)
            screen.onBackPressed();
    }
}
