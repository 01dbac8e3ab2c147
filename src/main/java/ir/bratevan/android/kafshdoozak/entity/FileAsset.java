/*
 * A resource whose file path comes directly from JSON, used for the artwork rows loaded by
 * ArtworkCache. The path is also appended to the stored column values.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.DatabaseUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ir.bratevan.frameroid.storage.StorageLocation;

public class FileAsset extends Resource {

    protected String path;

    //region ===== Accessors and Mutators ====================================================
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        path = json.getString("path");
    }

    @Override
    public String getPath() {
        // For EXT_FILE storage the path's last character is repeated, so art/logo.png becomes
        // art/logo.pngg, matching the doubled extensions of the other resources.
        return path + (storageType == StorageLocation.EXT_FILE ? path.substring(path.length() - 1) : "");
    }

    @Override
    public List<Object> toValues() {
        List<Object> values = super.toValues();
        // The path is appended after the Resource values, either escaped or as the text NULL.
        values.add(path == null ? "NULL" : DatabaseUtils.sqlEscapeString(path));
        return values;
    }
    //endregion
}
