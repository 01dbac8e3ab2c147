/*
 * Holds one stored user message decoded from JSON. Its data string is itself a JSON payload,
 * parsed on demand into MessageData.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage {
    private Long id;
    private Date createDate;
    private Date expireDate;
    private Boolean read;
    private String data;
    private Long userId;
    private String userEmail;

    public Long getId() {
        return id;
    }

    /**
     * Every key is required, so any missing key throws JSONException with the earlier fields
     * already set.
     */
    public void fromJson(JSONObject json) throws JSONException{

        id = json.getLong("id");
        createDate = new Date(json.getLong("createDate"));
        expireDate = new Date(json.getLong("expireDate"));
        read = json.getBoolean("read");
        data = json.getString("data");
        userId = json.getLong("userId");
        userEmail = json.getString("userEmail");
    }

    /**
     * Parses data anew on each call and returns a new object each time, or null when data is empty
     * or cannot be parsed.
     */
    public MessageData getMessageData() {
        return MessageData.parseJson(data);
    }
}
