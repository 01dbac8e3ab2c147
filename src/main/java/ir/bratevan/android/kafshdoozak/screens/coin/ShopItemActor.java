/*
 * An image sprite that carries the ConsumablePlan it stands for, so code handling a tap on the
 * sprite can read the plan through getItem.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ConsumablePlan;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.sprite.ImageSprite;

public class ShopItemActor extends ImageSprite {

    private ConsumablePlan item;

    public ShopItemActor(CacheKey bitmap, ConsumablePlan item) {
        super(bitmap);
        this.item = item;
    }


    public ConsumablePlan getItem() {
        return item;
    }


}
