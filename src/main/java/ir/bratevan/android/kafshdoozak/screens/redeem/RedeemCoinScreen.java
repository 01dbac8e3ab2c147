package ir.bratevan.android.kafshdoozak.screens.redeem;

import ir.bratevan.android.kafshdoozak.util.sprite.LoadingScreen;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

/**
 * Redeem screen with the consume button and reward slider. The packs coin widgets follow a flag.
 */
public class RedeemCoinScreen extends RedeemScreenBase {

    /**
     * <code>true</code> if packs coin elements are being drawn, otherwise
     * <code>false</code>.
     */
    private boolean packsCoinVisible;

    /**
     * Initializes {@code RedeemCoinScreen}.
     *
     * @param elements the redeem screen elements
     */
    public RedeemCoinScreen(Map<ElementSlot, Widget> elements,
                            LoadingScreen overlay) {
        super(elements, overlay);
    }

    /**
     * The flag is read only in setupElements, so a change takes effect on the next applyVisibility().
     */
    public void setPacksCoinVisible(boolean packsCoinVisible) {
        this.packsCoinVisible = packsCoinVisible;
    }

    @Override
    protected void setupElements() {
        getElement(ElementSlot.BACKGROUND).setVisible(true);
        getElement(ElementSlot.BACK).setVisible(true);
        getElement(ElementSlot.CONSUME).setVisible(true);
        getElement(ElementSlot.REWARD_DESC).setVisible(true);
        getElement(ElementSlot.CANCELER).setVisible(true);
        getElement(ElementSlot.COIN_CONTAINER).setVisible(true);
        getElement(ElementSlot.REWARD_SLIDER).setVisible(true);
        // One flag drives both packs coin widgets, so the description and its visual always appear
        // together.
        getElement(ElementSlot.PACKS_COIN).setVisible(packsCoinVisible);
        getElement(ElementSlot.PACKS_COIN_DESC).setVisible(packsCoinVisible);
    }
}
