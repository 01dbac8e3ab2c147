/*
 * Forwards press and tap events from the widget container to the owning screen's onWidgetDown and
 * onWidgetTap, with every argument unchanged. The screen is fixed when the listener is built.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.Widget;

class WidgetClickListener implements ClickCallback<Widget> {
    final BaseCartoonScreen screen;

    WidgetClickListener(BaseCartoonScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPress(Widget widget, float x, float y, int pointerId) {
        this.screen.onWidgetDown(widget, x, y, pointerId);
    }

    @Override
    public void onTap(Widget widget, boolean inside, float x, float y) {
        this.screen.onWidgetTap(widget, inside, x, y);
    }
}
