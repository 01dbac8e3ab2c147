/*
 * Pairs a cartoon id with an event id and serializes both into a JSONObject.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONObject;

public class CartoonEventRequest {


    private static final String TAG = CartoonEventRequest.class.getName();

    private Long cartoonId;
    private Long eventId;

    public CartoonEventRequest(Long cartoonId, Long eventId) {
        this.cartoonId = cartoonId;
        this.eventId = eventId;
    }

    /**
     * Both ids are boxed Longs, and a null one is simply missing from the JSON; any exception is
     * logged and the object is still returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("cartoonId", cartoonId);
            object.put("eventId", eventId);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from BuyPack", ex);
        }
        return object;
    }
}
