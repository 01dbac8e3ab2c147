/*
 * Collects optional search filters (token name, user id, email, user name, record id) plus paging
 * and a selectedFirst flag, and serializes them for a user search.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchRequest {
    private String tokenName;
    private Long userId;
    private String email;
    private String userName;
    /**
     * Sent under the key id rather than recordId.
     */
    private Long recordId;
    /**
     * length and offset are Integer here, unlike the Long window of PagedRequest, which this class
     * does not extend.
     */
    private Integer length;
    private Integer offset;
    private Boolean selectedFirst;

    public String getTokenName() {
        return tokenName;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public String getUserName() {
        return userName;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getLength() {
        return length;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Only fields that were set appear in the JSON, because null values are not stored. Unlike the
     * other requests, a JSONException is logged and rethrown as a RuntimeException, so callers
     * never receive a partial object.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("tokenName", tokenName);
            object.put("userId", userId);
            object.put("email", email);
            object.put("userName", userName);
            object.put("id", recordId);
            object.put("selectedFirst", selectedFirst);
            object.put("offset", offset);
            object.put("length", length);
        } catch (JSONException ex) {
            Log.e(getClass().getName(), "cannot convert " + getClass().getSimpleName() + " to JSONObject", ex);
            throw new RuntimeException("cannot convert " + getClass().getSimpleName() + " to JSONObject", ex);
        }
        return object;
    }
}
