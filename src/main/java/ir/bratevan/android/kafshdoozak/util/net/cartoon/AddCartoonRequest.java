/*
 * Collects the fields of a new cartoon through setters and turns them into a JSONObject with
 * toJson, ready to be sent to the server.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCartoonRequest {
    private static final String TAG = AddCartoonRequest.class.getName();

    private String name;
    private String description;
    private long timeLength;
    private String tag;
    private long eventId;

    public String getName() {
        return name;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public long getEventId() {
        return eventId;
    }

    /**
     * Each field is written under its own key. timeLength and eventId are primitives, so they
     * always appear and are 0 when unset. A null name, description or tag leaves its key out,
     * because org.json's put drops the mapping for a null value.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("name", getName());
            object.put("description", getDescription());
            object.put("timeLength", getTimeLength());
            object.put("tag", getTag());
            object.put("eventId", getEventId());
        } catch (JSONException ex) {
            // A JSONException is only logged, and the object built so far is returned, so callers
            // can get a partial object instead of an exception.
            Log.e(TAG, "couldn't generate json from Add Cartoon Request", ex);
        }
        return object;
    }
}
