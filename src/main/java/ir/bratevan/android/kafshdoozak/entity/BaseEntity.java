/*
 * Holds the fields every stored entity shares: id, name, revision and the enabled flag. It
 * provides JSON parsing and a column-value list. Subclasses extend both by calling super first and
 * then appending their own values, so the column order follows the class chain from this base
 * down.
 */
package ir.bratevan.android.kafshdoozak.entity;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEntity implements Identifiable {

    protected String name;
    /**
     * The id and revision stay -1 until parseJson or their setters assign them.
     */
    protected int id = -1;
    protected int revision = -1;
    protected boolean enabled = false;

    /**
     * Linear search that returns the first element whose name equals the given name, or null when
     * none matches or the list itself is null.
     */
    public static <T extends BaseEntity> T findByName(List<T> list, String name) {
        if (list != null) {
            for (T element : list)
                if (element.name.equals(name))
                    return (T) element;
        }
        return null;
    }

    /**
     * The keys id, name and revision are required, and getInt or getString throws JSONException if
     * any is missing. The enabled flag is not read here and keeps its current value.
     */
    public void parseJson(JSONObject json) throws JSONException {
        setId(json.getInt("id"));
        setName(json.getString("name"));
        setRevision(json.getInt("revision"));
    }

    public List<Object> toValues() {
        // Values are ordered id, name, revision, enabled. sqlEscapeString wraps text in single
        // quotes and doubles inner quotes, so Bob's becomes 'Bob''s'. A null name becomes the text
        // NULL so it reads as the SQL keyword.
        List<Object> values = new ArrayList<>();
        values.add(id);
        values.add(name == null ? "NULL" : DatabaseUtils.sqlEscapeString(name));
        values.add(revision);
        values.add(enabled ? 1 : 0);
        return values;
    }

    public void setId(int id) {
        this.id = id;
    }

    //region ===== Accessors and Mutators ====================================================
    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

    public int getRevision() {
        return revision;
    }
    //endregion
}
