/*
 * Redeem screen variant for typing a name. It shows the background, back button, text box, confirm
 * button, closed gift, keyboard, coin container and help, with the loading overlay drawn over
 * them. The base applyVisibility hides every element and untoggles the text box. It then calls
 * setupElements here, which shows this set and activates the keyboard.
 */
package ir.bratevan.android.kafshdoozak.screens.redeem;

import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;
import ir.bratevan.frameroid.ui.keyboard.Activatable;

import java.util.Map;

public class NameInputScreen extends RedeemScreenBase {

    /**
     * Initializes {@code NameInputScreen}.
     *
     * @param elements the redeem screen elements
     */
    public NameInputScreen(Map<ElementSlot, Widget> elements,
                           LoadingScreen overlay) {
        super(elements, overlay);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Paint order runs back to front, and only these eight slots are drawn. Unlike the base
        // draw, the coin container is painted below the overlay here.
        getElement(ElementSlot.BACKGROUND).draw(canvas);
        getElement(ElementSlot.BACK).draw(canvas);
        getElement(ElementSlot.TEXT_BOX).draw(canvas);
        getElement(ElementSlot.CONFIRM).draw(canvas);
        getElement(ElementSlot.GIFT_CLOSED).draw(canvas);
        getElement(ElementSlot.KEYBOARD).draw(canvas);
        getElement(ElementSlot.COIN_CONTAINER).draw(canvas);
        getElement(ElementSlot.HELP).draw(canvas);
        overlay.draw(canvas);
    }

    @Override
    protected void setupElements() {
        getElement(ElementSlot.BACKGROUND).setVisible(true);
        getElement(ElementSlot.BACK).setVisible(true);
        getElement(ElementSlot.CONFIRM).setVisible(true);
        getElement(ElementSlot.KEYBOARD).setVisible(true);
        ((Activatable) getElement(ElementSlot.KEYBOARD)).setActive(true);
        getElement(ElementSlot.CANCELER).setVisible(true);
        getElement(ElementSlot.GIFT_CLOSED).setVisible(true);
        getElement(ElementSlot.TEXT_BOX).setVisible(true);
        getElement(ElementSlot.COIN_CONTAINER).setVisible(true);
        getElement(ElementSlot.HELP).setVisible(true);
    }
}
