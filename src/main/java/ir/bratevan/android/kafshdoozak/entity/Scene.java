/*
 * A background image of a pack, stored as a JPEG under the pack's scenes folder.
 */
package ir.bratevan.android.kafshdoozak.entity;

import ir.bratevan.frameroid.storage.StorageLocation;

public class Scene extends PackElement {

    public Scene(Pack pack) {
        super(pack);
    }

    @Override
    public String getPath() {
        // For EXT_FILE storage a g is appended, so park.jpg becomes park.jpgg.
        return pack.getPath() + "scenes/" + getName() + ".jpg" + (storageType == StorageLocation.EXT_FILE ? "g" : "");
    }

}
