/*
 * Main-screen layout that draws the shared base elements, then the coin container on top of them
 * so it stays above everything else.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.Widget;

import java.util.Map;

class CoinLayout extends LanpgLayout {
    protected CoinLayout(Map<ElementId, Widget> elements) {
        super(elements);
    }

    @Override
    public void draw(Canvas2 views) {
        super.draw(views);
        getElement(ElementId.COIN_CONTAINER).draw(views);
    }
}
