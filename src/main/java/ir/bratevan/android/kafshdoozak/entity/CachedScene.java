/*
 * A scene image held in the cache folder; it has no pack and reports the scene image type.
 */
package ir.bratevan.android.kafshdoozak.entity;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageType;

public class CachedScene extends Scene {

    public CachedScene() {
        super(null);
    }

    @Override
    public String getPath() {
        // The extension is fixed at .jpgg and does not depend on the storage type.
        return "cache/scenes/" + getName() + ".jpgg";
    }

    public ImageType getKind() {
        return ImageType.SCENE;
    }
}
