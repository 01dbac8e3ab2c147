/*
 * Describes an actor image that belongs to a pack. It adds an accessory flag to the pack element
 * fields, reads that flag from JSON, appends it to the column values and builds the image path
 * under the pack's actors folder.
 */
package ir.bratevan.android.kafshdoozak.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.frameroid.storage.StorageLocation;

public class Actor extends PackElement {

    protected boolean accessory = false;

    public Actor(Pack pack) {
        super(pack);
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        // getBoolean throws JSONException when the key is missing, so every actor's JSON must
        // carry accessory.
        setAccessory(json.getBoolean("accessory"));
    }

    public void setAccessory(boolean accessory) {
        this.accessory = accessory;
    }

    public boolean isAccessory() {
        return accessory;
    }

    @Override
    public String getPath() {
        // Example: pack forest and name cat give /packs/forest/actors/cat.png, or cat.pngg when
        // the storage type is EXT_FILE.
        return pack.getPath() + "actors/" + getName() + ".png" + (storageType == StorageLocation.EXT_FILE ? "g" : "");
    }

    @Override
    public List<Object> toValues() {
        List<Object> values = super.toValues();
        values.add(accessory ? 1 : 0);
        return values;
    }
}
