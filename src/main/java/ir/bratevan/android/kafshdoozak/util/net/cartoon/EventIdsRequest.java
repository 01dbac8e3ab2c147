/*
 * Sends a list of event ids as a JSON array under the key eventIds.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventIdsRequest {
    private static final String TAG = EventIdsRequest.class.getName();

    private List<Long> eventIds;

    public EventIdsRequest() {
    }

    /**
     * The stored list is copied into a new JSONArray each time toJson runs, so changes made to
     * that list before a call show up in that call's output.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("eventIds", new JSONArray(eventIds));
        } catch (JSONException ex) {
            Log.e(TAG, "couldn't generate json from Add Cartoon Request", ex);
        }
        return object;
    }

    public void setEventIds(List<Long> eventIds) {
        this.eventIds = eventIds;
    }
}
