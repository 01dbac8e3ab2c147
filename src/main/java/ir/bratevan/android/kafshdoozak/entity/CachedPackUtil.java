/*
 * A pack utility image kept in the cache folder, built without any owning pack.
 */
package ir.bratevan.android.kafshdoozak.entity;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageType;

public class CachedPackUtil extends PackResource {

    public CachedPackUtil() {
        super(null);
    }

    @Override
    public String getPath() {
        // Names containing _sticker_page, as built by Pack.getStickerPage, get .jpgg; every other
        // name gets .pngg.
        return "cache/packUtils/" + name + (name.contains("_sticker_page") ? ".jpgg" : ".pngg");
    }

    public ImageType getKind() {
        return ImageType.PACK_UTIL;
    }
}
