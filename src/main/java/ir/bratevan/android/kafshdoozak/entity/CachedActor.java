/*
 * An actor read from the local cache folder, so it needs no pack and passes null upward.
 */
package ir.bratevan.android.kafshdoozak.entity;

import ir.bratevan.android.kafshdoozak.util.net.cartoon.ImageType;

public class CachedActor extends Actor {

    public CachedActor() {
        super(null);
    }

    @Override
    public String getPath() {
        // It always uses the doubled .pngg extension, whatever the storage type.
        return "cache/actors/" + getName() + ".pngg";
    }

    public ImageType getKind() {
        return ImageType.ACTOR;
    }
}
