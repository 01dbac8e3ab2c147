/*
 * Requests that a cartoon move to a new CandidateState, serialized as cartoonId and newState.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONObject;

public class CartoonStateRequest {
    private static final String TAG = CartoonStateRequest.class.getName();

    private Long cartoonId;
    private CandidateState newState;

    public CartoonStateRequest(Long cartoonId, CandidateState newState) {
        this.cartoonId = cartoonId;
        this.newState = newState;
    }

    /**
     * newState is stored as the enum itself and is written as its constant name, for example
     * VERIFIED. A null id or state drops that key.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("cartoonId", cartoonId);
            object.put("newState", newState);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from BuyPack", ex);
        }
        return object;
    }
}
