/*
 * Holds a count and a duplicate flag, both read from required keys of a JSON object.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDuplicate implements Identifiable {
    private Long count;
    private Boolean duplicate;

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

        // count is set before duplicate is read, so a missing duplicate key throws with count
        // already updated and duplicate left as it was.
        setCount(json.getLong("count"));
        setDuplicate(json.getBoolean("duplicate"));


    }

    public Boolean getDuplicate() {
        return duplicate;
    }
}
