/*
 * Wraps an email and password, optionally with a previous email, into JSON for a credentials
 * request.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONObject;

public class CredentialsRequest {
    private static final String TAG = CredentialsRequest.class.getName();

    private String email;
    private String password;
    private String previousEmail;

    /**
     * previousEmail stays null here, so toJson leaves that key out; use the three-argument
     * constructor to include it.
     */
    public CredentialsRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public CredentialsRequest(String email, String password, String previousEmail) {
        this.email = email;
        this.password = password;
        this.previousEmail = previousEmail;
    }

    /**
     * Each of the three fields goes under its own key. Any exception is logged and the object
     * built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
            object.put("previousEmail", previousEmail);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from user", ex);
        }
        return object;
    }
}
