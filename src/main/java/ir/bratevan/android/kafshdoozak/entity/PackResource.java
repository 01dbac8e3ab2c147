/*
 * A named file inside a pack whose extension comes from its type field. Pack locates its
 * thumbnails, cards, samples and sticker page among these through findByName2. The file path is
 * built from the pack folder, the resource name and the lowercased type.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.DatabaseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.frameroid.storage.StorageLocation;

public class PackResource extends Resource {

    private String type;
    private Pack pack;

    //region ===== Accessors and Mutators ====================================================
    public PackResource(Pack pack) {
        this.pack = pack;
    }

    /**
     * Linear scan that returns the first resource with an exactly equal name, or null when none
     * matches.
     */
    public static PackResource findByName2(List<PackResource> resources, String name) {
        for (PackResource packResource : resources)
            if (packResource.getName().equals(name))
                return packResource;
        return null;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        setType(json.getString("type"));
    }

    @Override
    public String getPath() {
        // Example: pack forest, name forest_card and type PNG give /packs/forest/forest_card.png.
        // With EXT_FILE the last letter of the lowercased type is repeated, giving .pngg.
        return pack.getPath() + name + "." + type.toLowerCase() + (storageType == StorageLocation.EXT_FILE ? type.toLowerCase().substring(type.length() - 1) : "");
    }

    @Override
    public List<Object> toValues() {
        List<Object> values = super.toValues();
        values.add(type == null ? null : DatabaseUtils.sqlEscapeString(type));
        // This requires a pack, because the owning pack's name ties the stored row to that pack.
        values.add(pack.getName() == null ? "NULL" : DatabaseUtils.sqlEscapeString(pack.getName()));
        return values;
    }

    public Pack getPack() {
        return pack;
    }
    //endregion
}
