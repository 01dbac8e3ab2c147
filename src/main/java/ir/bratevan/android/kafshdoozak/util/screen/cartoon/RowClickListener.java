package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.frameroid.engine.input.ClickCallback;

/**
 * Passes the slider's click events for a row straight to the screen's onRowDown and
 * onRowTap, with all arguments unchanged.
 */
class RowClickListener implements ClickCallback<AnimationItemRow> {
    final BaseCartoonScreen screen;

    RowClickListener(BaseCartoonScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(AnimationItemRow item, float x, float y, int pointerId) {
        this.screen.onRowDown(item, x, y, pointerId);
    }

    @Override
    public void onTap(AnimationItemRow item, boolean inside, float x, float y) {
        this.screen.onRowTap(item, inside, x, y);
    }
}
