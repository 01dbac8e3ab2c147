/*
 * Base for sub-screens that show some of the widgets in a map keyed by ScreenButton. The
 * constructor stores the caller's map without copying it. applyVisibility first hides every widget
 * in the map and then calls the subclass's showButtons to turn its own widgets back on. layout
 * places the common widgets at fixed coordinates, and draw paints the back, yes, no and header
 * widgets.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public abstract class BaseButtonScreen implements Screen {
    private Map<ScreenButton, Widget> buttons;

    protected BaseButtonScreen(Map<ScreenButton, Widget> buttons) {
        this.buttons = buttons;
    }

    /**
     * Null map values are skipped.
     */
    private void hideButtons() {
        for (Map.Entry<ScreenButton, Widget> w : this.buttons.entrySet()) {
            Widget widget = w.getValue();
            if (widget != null) {
                widget.setVisible(false);
            }
        }
    }

    /**
     * Returns null when no widget is registered for the type.
     */
    protected Widget getButton(ScreenButton type) {
        return this.buttons.get(type);
    }

    @Override
    public void layout() {
        WidgetFactory.setPosition(getButton(CancelerButton.BACK), 12.0f, 508.0f);
        WidgetFactory.setPosition(getButton(CancelerButton.YES), 545.0f, 400.0f);
        WidgetFactory.setPosition(getButton(CancelerButton.NO), 299.0f, 400.0f);
        WidgetFactory.setPosition(getButton(CancelerButton.CONFIRM_TEXT), 500.0f, 340.0f);
        WidgetFactory.setPosition(getButton(CancelerButton.HEADER_TEXT), 500.0f, 60.0f);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // CONFIRM_TEXT is placed by layout but not drawn here; it appears only where a subclass
        // overrides draw, as PreviewScreen does.
        getButton(CancelerButton.BACK).draw(canvas);
        getButton(CancelerButton.YES).draw(canvas);
        getButton(CancelerButton.NO).draw(canvas);
        getButton(CancelerButton.HEADER_IMAGE).draw(canvas);
        getButton(CancelerButton.HEADER_TEXT).draw(canvas);
    }

    protected abstract void showButtons();

    // Hides every shared widget, then shows only the ones this screen uses.
    @Override
    public void applyVisibility() {
        hideButtons();
        showButtons();
    }

    @Override
    public void update() {
    }
}
