package ir.bratevan.android.kafshdoozak.screens.redeem;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;

/**
 * A key associated with a resource.
 */
enum ResourceKey {
    /**
     * Each name must match a resource known to the session's item store, or findResource finds
     * nothing for that key.
     */
    BACKGROUND("background"),
    BACK("btn_back"),
    CONFIRM("btn_done"),
    GIFT_CLOSED("redeem_gift_closed"),
    GIFT_OPEN("redeem_gift_open"),
    CONSUME("redeem_btn_consume"),
    HELP("redeem_export_help"),
    REDEEM_COIN("redeem_coin"),
    PACKS_COIN("coin_transfer"),
    TEXT_BOX("name_txt");

    /**
     * Name of the resource to which the key is attached
     */
    private String resourceName;

    /**
     * Initializes a new {@code ResourceKey}.
     *
     * @param resName resource name
     */
    ResourceKey(String resName) {
        this.resourceName = resName;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Finds the resource associated with this key.
     *
     * @return resource representing this {@code ResourceKey}
     */
    public CacheKey findResource() {
        // The result depends entirely on what the session's itemDao holds for this name.
        return AppSession.getInstance().itemDao.getArtwork(resourceName);
    }
}
