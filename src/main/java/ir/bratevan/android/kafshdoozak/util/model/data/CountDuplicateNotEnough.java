/*
 * Holds a count plus duplicate and notEnough flags read from JSON, following the same pattern as
 * CountDuplicate with one extra flag.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDuplicateNotEnough implements Identifiable {
    private Long count;
    private Boolean duplicate;
    private Boolean notEnough;

    public Long getCount() {
        return count;
    }

    public void setDuplicate(Boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void fromJson(JSONObject json) throws JSONException{

        // All three keys are required and are read in order, so a JSONException on a later key
        // leaves the earlier fields already set. For example, a missing notEnough keeps the new
        // count and duplicate.
        setCount(json.getLong("count"));
        setDuplicate(json.getBoolean("duplicate"));
        setNotEnough(json.getBoolean("notEnough"));

    }

    public Boolean getDuplicate() {
        return duplicate;
    }

    public void setNotEnough(Boolean notEnough) {
        this.notEnough = notEnough;
    }

    public Boolean getNotEnough() {
        return notEnough;
    }
}
