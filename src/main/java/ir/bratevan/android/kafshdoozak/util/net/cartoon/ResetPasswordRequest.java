/*
 * Holds the email whose password should be reset and serializes it for ResetPasswordTask, which
 * posts it.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONObject;

public class ResetPasswordRequest {

    private static final String TAG = ResetPasswordRequest.class.getName();

    private String email;

    public ResetPasswordRequest() {
    }

    /**
     * If the email was never set, the result is an empty JSON object, because a null value is not
     * stored.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from ResetPasswordRequest", ex);
        }
        return object;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
