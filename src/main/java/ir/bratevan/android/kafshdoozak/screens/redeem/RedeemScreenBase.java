/*
 * Shared base for the redeem screens. It holds a map from ElementSlot to Widget plus a loading
 * overlay, positions the widgets, draws them in a fixed order and passes update on to the overlay.
 * applyVisibility hides every non-null widget and untoggles the text box. It then calls the
 * subclass's setupElements, so each subclass lists only what it shows. draw calls each slot
 * without a null check, so the map needs a widget for every slot draw uses.
 */
package ir.bratevan.android.kafshdoozak.screens.redeem;

import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.ToggleTextLabel;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

abstract class RedeemScreenBase implements Screen {

    /**
     * Shared with subclasses; null values are allowed in the map, and hideAllElements skips them.
     */
    protected Map<ElementSlot, Widget> elements;
    /**
     * Cached on the first hideAllElements; the TEXT_BOX slot must hold a ToggleTextLabel or the
     * cast fails.
     */
    private ToggleTextLabel textBox;
    protected LoadingScreen overlay;

    public RedeemScreenBase(
            Map<ElementSlot, Widget> elements, LoadingScreen overlay) {
        this.elements = elements;
        this.overlay = overlay;
    }

    private void hideAllElements() {
        for (Map.Entry<ElementSlot, Widget> entry: elements.entrySet()) {
            Widget ts = entry.getValue();
            if (ts != null)
                ts.setVisible(false);
        }
        // Looked up only once, so a later change to the TEXT_BOX entry in the map is not picked
        // up.
        if (textBox == null)
            textBox = (ToggleTextLabel) getElement(ElementSlot.TEXT_BOX);
        // Runs on every applyVisibility, so each screen shown this way starts with the text box
        // untoggled.
        textBox.setToggled(false);
    }

    /**
     * Returns the Widget representing a {@link ElementSlot} entry.
     *
     * @param entry the ElementSlot entry
     *
     * @return the corresponding Widget
     */
    protected Widget getElement(ElementSlot entry) {
        return elements.get(entry);
    }

    /**
     * Sets fixed coordinates through WidgetFactory. BACKGROUND, CANCELER, KEYBOARD, COIN_CONTAINER
     * and REWARD_SLIDER are not positioned here.
     */
    @Override
    public void layout() {
        // layout() only places widgets. Visibility is set by applyVisibility(), through setupElements.
        WidgetFactory.setPosition(getElement(ElementSlot.BACK), 13, 506);
        WidgetFactory.setPosition(getElement(ElementSlot.TEXT_BOX), 220, 68);
        WidgetFactory.setPosition(getElement(ElementSlot.REWARD_DESC), 500,
                120);
        WidgetFactory.setPosition(getElement(ElementSlot.GIFT_CLOSED), 126,
                323);
        WidgetFactory.setPosition(getElement(ElementSlot.GIFT_OPEN), 292,
                305);
        WidgetFactory.setPosition(getElement(ElementSlot.CONFIRM), 435,
                205);
        WidgetFactory.setPosition(getElement(ElementSlot.CONSUME), 435,
                450);
        WidgetFactory.setPosition(getElement(ElementSlot.PACKS_COIN_DESC),
                500, 350);
        WidgetFactory.setPosition(getElement(ElementSlot.PACKS_COIN),
                308, 330);
        WidgetFactory.setPosition(getElement(ElementSlot.HELP), 12, 12);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Later calls cover earlier ones. The overlay comes before the coin container, so the coin
        // container stays above it, and any null slot here throws NullPointerException.
        getElement(ElementSlot.BACKGROUND).draw(canvas);
        getElement(ElementSlot.HELP).draw(canvas);
        getElement(ElementSlot.BACK).draw(canvas);
        getElement(ElementSlot.TEXT_BOX).draw(canvas);
        getElement(ElementSlot.REWARD_DESC).draw(canvas);
        getElement(ElementSlot.CONFIRM).draw(canvas);
        getElement(ElementSlot.GIFT_CLOSED).draw(canvas);
        getElement(ElementSlot.GIFT_OPEN).draw(canvas);
        getElement(ElementSlot.KEYBOARD).draw(canvas);
        getElement(ElementSlot.REWARD_SLIDER).draw(canvas);
        getElement(ElementSlot.CONSUME).draw(canvas);
        getElement(ElementSlot.PACKS_COIN_DESC).draw(canvas);
        getElement(ElementSlot.PACKS_COIN).draw(canvas);
        overlay.draw(canvas);
        getElement(ElementSlot.COIN_CONTAINER).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        // The order matters: hiding first lets setupElements decide what ends up visible, whereas
        // the reverse order would leave everything hidden.
        hideAllElements();
        setupElements();
    }

    protected abstract void setupElements();

    @Override
    public void update() {
        // Only the overlay receives update; the widgets do not.
        overlay.update();
    }
}
