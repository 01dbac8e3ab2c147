/*
 * Base for ticket panels drawn from a map of widgets keyed by ElementKey. layout places the fixed
 * elements. applyVisibility hides them all and lets the subclass's layoutElements decide what
 * shows, and update animates the coin container. FREE_TICKET may be missing from the map and is
 * skipped; every other key used here is dereferenced directly, so the map must contain it.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

import ir.bratevan.android.kafshdoozak.util.animation.AnimatedText;
import ir.bratevan.android.kafshdoozak.util.screen.Screen;
import ir.bratevan.android.kafshdoozak.util.sprite.WidgetFactory;
import ir.bratevan.frameroid.core.layout.Dimens;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public abstract class TicketPanel implements Screen {
    private AnimatedText coinContainer;
    /**
     * Shared with subclasses in the package; getElement returns null for an absent key.
     */
    Map<ElementKey, Widget> elements;

    protected TicketPanel(final Map<ElementKey, Widget> elements) {
        this.elements = elements;
    }

    private void hideButtons() {
        getElement(ElementKey.BACK).setVisible(false);
        getElement(ElementKey.TICKET).setVisible(false);
        getElement(ElementKey.CROSS).setVisible(false);
        getElement(ElementKey.DUMMY_CANCELER).setVisible(false);
        getElement(ElementKey.TICKET_WINDOW).setVisible(false);
        if (getElement(ElementKey.FREE_TICKET) != null) {
            getElement(ElementKey.FREE_TICKET).setVisible(false);
        }
        getElement(ElementKey.COIN_CONTAINER).setVisible(false);
        getElement(ElementKey.PURCHASE_TICKET).setVisible(false);
    }

    /**
     * Called by applyVisibility after every element is hidden, so subclasses must make visible
     * whatever they need.
     */
    protected abstract void layoutElements();

    protected Widget getElement(final ElementKey key) {
        return elements.get(key);
    }

    @Override
    public void layout() {
        // Positions go through WidgetFactory, except the coin container, which is set directly to
        // Dimens.baseWidth and Dimens.baseHeight.
        WidgetFactory.setPosition(getElement(ElementKey.BACK), 12, 508);
        WidgetFactory.setPosition(getElement(ElementKey.TICKET), 28, 20);
        WidgetFactory.setPosition(getElement(ElementKey.CROSS), 108, 38);
        WidgetFactory.setPosition(getElement(ElementKey.PURCHASE_TICKET), 425, 381);
        getElement(ElementKey.COIN_CONTAINER).setPosition(Dimens.baseWidth, Dimens.baseHeight);
        WidgetFactory.setPosition(getElement(ElementKey.TICKET_WINDOW), 167, 143);
        if (getElement(ElementKey.FREE_TICKET) != null) {
            WidgetFactory.setPosition(getElement(ElementKey.FREE_TICKET), 319, 0);
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Drawn in a fixed order, so later elements such as the coin container and purchase button
        // paint over earlier ones.
        getElement(ElementKey.BACK).draw(canvas);
        getElement(ElementKey.TICKET).draw(canvas);
        getElement(ElementKey.CROSS).draw(canvas);
        getElement(ElementKey.TICKET_WINDOW).draw(canvas);
        if (getElement(ElementKey.FREE_TICKET) != null) {
            getElement(ElementKey.FREE_TICKET).draw(canvas);
        }
        getElement(ElementKey.COIN_CONTAINER).draw(canvas);
        getElement(ElementKey.PURCHASE_TICKET).draw(canvas);
    }

    @Override
    public void applyVisibility() {
        // Hides everything, then lets the subclass lay out again. The first call caches
        // COIN_CONTAINER, which must be an AnimatedText.
        hideButtons();
        layoutElements();
        if (coinContainer == null) {
            coinContainer = (AnimatedText) getElement(ElementKey.COIN_CONTAINER);
        }
    }

    @Override
    public void update() {
        // Needs the container cached by applyVisibility, so that must run before update.
        coinContainer.updateAnimation();
    }
}
