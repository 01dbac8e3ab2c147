/*
 * Cartoon metadata filled through setters and turned by toJson into the JSON text that UploadTask
 * sends as the multipart part "cartoonInfo".
 */
package ir.bratevan.android.kafshdoozak.util.network.upload;

import org.json.JSONException;
import org.json.JSONObject;

public class CartoonInfo {
    private Long id;
    private String name;
    private String description;
    private Long eventId;
    private String userEmail;
    private String userName;
    private Boolean verified;

    /**
     * Builds a new JSONObject with the seven fields under their own names. org.json's put drops
     * the key when the value is null, so unset fields are left out rather than sent as null.
     * Example: with only id 5 and name "a" set, the result is {"id":5,"name":"a"}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("id", this.id);
        obj.put("name", this.name);
        obj.put("description", this.description);
        obj.put("eventId", this.eventId);
        obj.put("userEmail", this.userEmail);
        obj.put("userName", this.userName);
        obj.put("verified", this.verified);

        return obj;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setId(Long id) {

        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
