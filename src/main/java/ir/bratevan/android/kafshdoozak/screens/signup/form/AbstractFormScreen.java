/*
 * Gives the sign-up form screens a shared layout and draw pass over a map from ScreenElement to
 * Widget that subclasses supply. layout places five elements at fixed coordinates and draw paints
 * six in a fixed back-to-front order. applyVisibility hides every mapped widget, then lets
 * initElements show the subclass's own set.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

/**
 * Base for the sign-up form screens: lays out and draws the widgets kept in a map keyed by
 * ScreenElement. Subclasses supply initElements.
 */
abstract class AbstractFormScreen implements Screen {

    /**
     * Shared with subclasses. draw expects BACKGROUND, BACK, EMAIL_TEXTBOX, PASS_TEXTBOX, DONE and
     * PROGRESS to map to non-null widgets, while hideElements tolerates null values.
     */
    protected Map<ScreenElement, Widget> elements;

    protected AbstractFormScreen(Map<ScreenElement, Widget> elements) {
        this.elements = elements;
    }

    private void hideElements() {
        for (Map.Entry<ScreenElement, Widget> entry : elements.entrySet()) {
            Widget value = entry.getValue();
            // Null values are skipped, so a key may be present with no widget.
            if (value != null)
                value.setVisible(false);
        }
    }

    protected Widget getElement(ScreenElement element) {
        return elements.get(element);
    }

    @Override
    public void layout() {
        WidgetFactory.setPosition(getElement(ScreenElement.BACK), 13f, 506f);
        WidgetFactory.setPosition(getElement(ScreenElement.EMAIL_TEXTBOX), 70f, 60f);
        WidgetFactory.setPosition(getElement(ScreenElement.PASS_TEXTBOX), 70f, 177f);
        WidgetFactory.setPosition(getElement(ScreenElement.DONE), 448f, 325f);
        WidgetFactory.setPosition(getElement(ScreenElement.PROGRESS), 428f, 527f);
    }

    @Override
    public void draw(Canvas2 canvas) {
        getElement(ScreenElement.BACKGROUND).draw(canvas);
        getElement(ScreenElement.BACK).draw(canvas);
        getElement(ScreenElement.EMAIL_TEXTBOX).draw(canvas);
        getElement(ScreenElement.PASS_TEXTBOX).draw(canvas);
        getElement(ScreenElement.DONE).draw(canvas);
        getElement(ScreenElement.PROGRESS).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        hideElements();
        // Hiding runs first, so initElements only has to turn on the widgets it wants.
        initElements();
    }

    @Override
    public void update() {

    }

    protected abstract void initElements();
}
