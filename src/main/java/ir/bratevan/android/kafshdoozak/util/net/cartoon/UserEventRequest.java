/*
 * Extends the offset/length paging JSON of PagedRequest with a user email and an event id.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEventRequest extends PagedRequest {

    private static final String TAG = UserEventRequest.class.getName();

    private String userEmail;
    private Long eventId;

    @Override
    public JSONObject toJson() throws JSONException {
        // Keys are added to the parent's object, giving offset, length, userEmail and eventId in
        // one JSON. Any of them that is null is left out.
        final JSONObject superJson = super.toJson();
        superJson.put("userEmail", getUserEmail());
        superJson.put("eventId", getEventId());
        return superJson;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public Long getEventId() {
        return eventId;
    }

}
