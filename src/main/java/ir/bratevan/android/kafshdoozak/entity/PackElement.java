/*
 * Base for images that belong to a pack, such as actors and scenes. It keeps the owning pack plus
 * a localized name and description, and reads both texts from JSON after the Resource fields. It
 * appends them and the pack name to the column values, so a stored row can be tied back to its
 * pack.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.DatabaseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PackElement extends Resource {

    /**
     * Subclass getPath methods build their file paths from this pack's folder.
     */
    protected Pack pack;
    protected String localName;
    protected String localDescription;

    //region ===== Accessors and Mutators ====================================================
    public PackElement(Pack pack) {
        this.pack = pack;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        // Both keys are required, and getString throws JSONException if either is missing.
        setLocalName(json.getString("localName"));
        setLocalDescription(json.getString("localDescription"));
    }

    @Override
    public List<Object> toValues() {
        List<Object> values = super.toValues();
        values.add(localName == null ? null : DatabaseUtils.sqlEscapeString(localName));
        values.add(localDescription == null ? "NULL" : DatabaseUtils.sqlEscapeString(localDescription));
        // This reads pack.name, so a pack must be set before toValues is called.
        values.add(pack.name == null ? "NULL" : DatabaseUtils.sqlEscapeString(pack.name));
        return values;
    }

    public void setLocalDescription(String localDescription) {
        this.localDescription = localDescription;
    }

    public Pack getPack() {
        return pack;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalDescription() {
        return localDescription;
    }
    //endregion
}
