/*
 * Base screen for the states of the export flow. It holds one shared map from ExportElement keys
 * to widgets, and it positions, hides and draws those widgets in a fixed order. A subclass passes
 * the map to the constructor. applyVisibility() must run before update(), because update()
 * animates the coin counter that applyVisibility() caches. draw() paints the background first and
 * the coin counter last, so the counter lands over everything else. FREE_TICKET may be absent from
 * the map, so it is null-checked at each use.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

import java.util.Map;

import ir.bratevan.android.kafshdoozak.util.animation.AnimatedText;
import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

abstract class BaseExportScreen implements Screen {

    /**
     * Typed view of the COIN_CONTAINER widget. It stays null until the first applyVisibility()
     * call.
     */
    private AnimatedText coinContainer;
    /**
     * Subclasses read this map directly as well as through getControl(). Every key used in this
     * class except FREE_TICKET is dereferenced without a null check, so the map must hold all of
     * them.
     */
    Map<ExportElement, Widget> controls;


    /**
     * Stores the caller's map reference, so the widgets are the same objects the caller holds.
     */
    protected BaseExportScreen(Map<ExportElement, Widget> controls) {
        this.controls = controls;
    }

    /**
     * BACKGROUND and COIN_CONTAINER are left visible. Subclasses re-show what they need after
     * calling applyVisibility().
     */
    private void hideControls() {
        getControl(ExportElement.DUMMY_CANCELER).setVisible(false);
        getControl(ExportElement.HIGH_QUALITY).setVisible(false);
        getControl(ExportElement.SHARE).setVisible(false);
        getControl(ExportElement.TICKET).setVisible(false);
        getControl(ExportElement.TICKET_WINDOW).setVisible(false);
        getControl(ExportElement.CROSS).setVisible(false);
        getControl(ExportElement.BACK).setVisible(false);
        getControl(ExportElement.CANCEL).setVisible(false);
        getControl(ExportElement.CHECKBOX_CONVERT).setVisible(false);
        getControl(ExportElement.CHECKBOX_UPLOAD).setVisible(false);
        getControl(ExportElement.CHECKBOX_DOWNLOAD).setVisible(false);
        getControl(ExportElement.DUMMY_CANCELER).setVisible(false);
        getControl(ExportElement.YES).setVisible(false);
        getControl(ExportElement.NO).setVisible(false);
        if (getControl(ExportElement.FREE_TICKET) != null)
            getControl(ExportElement.FREE_TICKET).setVisible(false);
        getControl(ExportElement.PURCHASE_TICKET).setVisible(false);
    }

    /**
     * Returns null for an element that is not in the map.
     */
    protected Widget getControl(ExportElement element) {
        return controls.get(element);
    }

    @Override
    public void layout() {
        // Coordinates are in base-layout units handed to WidgetFactory. BACK and CANCEL share the
        // same spot at 13, 506.
        WidgetFactory.setPosition(getControl(ExportElement.BACK), 13f, 506f);
        WidgetFactory.setPosition(getControl(ExportElement.HIGH_QUALITY), 220f, 239f);
        WidgetFactory.setPosition(getControl(ExportElement.TICKET), 28f, 20f);
        WidgetFactory.setPosition(getControl(ExportElement.CROSS), 108, 38f);
        WidgetFactory.setPosition(getControl(ExportElement.TICKET_WINDOW), 167f, 143f);
        WidgetFactory.setPosition(getControl(ExportElement.PURCHASE_TICKET), 425f, 381f);
        // The coin counter is placed directly at the base width and height instead of through
        // WidgetFactory.
        getControl(ExportElement.COIN_CONTAINER).setPosition(Dimens.baseWidth, Dimens.baseHeight);
        WidgetFactory.setPosition(getControl(ExportElement.CANCEL), 13f, 506f);
        WidgetFactory.setPosition(getControl(ExportElement.SHARE), 435f, 350f);
        WidgetFactory.setPosition(getControl(ExportElement.DUMMY_CANCELER), 0f, 0f);
        WidgetFactory.setPosition(getControl(ExportElement.NO), 299f, 277f);
        WidgetFactory.setPosition(getControl(ExportElement.YES), 545f, 277f);
        if (getControl(ExportElement.FREE_TICKET) != null)
            WidgetFactory.setPosition(getControl(ExportElement.FREE_TICKET), 240f, 5f);
    }

    @Override
    public void draw(Canvas2 canvas) {
        getControl(ExportElement.BACKGROUND).draw(canvas);
        if (getControl(ExportElement.FREE_TICKET) != null)
            getControl(ExportElement.FREE_TICKET).draw(canvas);
        getControl(ExportElement.CROSS).draw(canvas);
        getControl(ExportElement.TICKET).draw(canvas);
        getControl(ExportElement.HIGH_QUALITY).draw(canvas);
        getControl(ExportElement.BACK).draw(canvas);
        getControl(ExportElement.CANCEL).draw(canvas);
        getControl(ExportElement.CHECKBOX_UPLOAD).draw(canvas);
        getControl(ExportElement.CHECKBOX_CONVERT).draw(canvas);
        getControl(ExportElement.CHECKBOX_DOWNLOAD).draw(canvas);
        getControl(ExportElement.SHARE).draw(canvas);
        getControl(ExportElement.YES).draw(canvas);
        getControl(ExportElement.NO).draw(canvas);
        getControl(ExportElement.COIN_CONTAINER).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        // Hiding runs on every call, not only the first, so each state starts from the same hidden
        // baseline.
        hideControls();
        // The coin counter is cast to AnimatedText and cached here. update() reads that field, so
        // it relies on applyVisibility() having run at least once.
        if (coinContainer == null)
            coinContainer = (AnimatedText) getControl(ExportElement.COIN_CONTAINER);
    }

    @Override
    public void update() {
        coinContainer.updateAnimation();
    }
}
