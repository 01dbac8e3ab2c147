/*
 * Daily-reward overlay: draws the main screen, dims it, then draws the reward window, the confirm
 * button, the counter, the coin container and the TAPSELL button with its guide. The TAPSELL
 * widgets are visible only if setTapsellAvailable had set the flag true by the last
 * applyVisibility.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

public class RewardLayout extends LanpgLayout {

    /**
     * Read only in updateVisibility, so a new value takes effect at the next applyVisibility().
     */
    private boolean tapsellAvailable;

    protected RewardLayout(Map<ElementId, Widget> map) {
        super(map);
    }

    @Override
    public void draw(Canvas2 views) {
        super.draw(views);

        // Drawn after the base screen, so only the widgets drawn below stand out above the
        // dimming.
        views.drawARGB(150, 0, 0, 0);

        getElement(ElementId.REWARD_WINDOW).draw(views);
        getElement(ElementId.CONFIRM).draw(views);
        getElement(ElementId.REWARD_COUNTER).draw(views);
        getElement(ElementId.COIN_CONTAINER).draw(views);
        getElement(ElementId.TAPSELL).draw(views);
        getElement(ElementId.REWARD_GUIDE).draw(views);

    }

    public void setTapsellAvailable(boolean available) {
        this.tapsellAvailable = available;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        // Both widgets follow the same flag, so the guide never appears without its button.
        getElement(ElementId.TAPSELL).setVisible(tapsellAvailable);
        getElement(ElementId.REWARD_GUIDE).setVisible(tapsellAvailable);

        getElement(ElementId.REWARD_WINDOW).setVisible(true);
        getElement(ElementId.CONFIRM).setVisible(true);
        getElement(ElementId.REWARD_COUNTER).setVisible(true);

        getElement(ElementId.CANCELER).setVisible(true);
    }
}
