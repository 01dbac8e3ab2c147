/*
 * Holds one event decoded from JSON. fromJson fills dates, texts, picture strings and flags
 * through setters, and getDescriptionData reads the description text a second time as JSON through
 * EventDescriptionData. The boolean flags are primitives, so they start false rather than null.
 * fromJson never touches pinnedFlag, so it changes only through setPinned.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import android.text.TextUtils;

import java.util.Date;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Identifiable {
    private Long id;
    private String name;
    private String description;
    private Date startDate;
    private Date endDate;
    private Date sendRespite;
    private Long priority;
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;
    private Date registerDate;
    /**
     * Primitive flags default to false. fromJson fills all of them except pinnedFlag, from the
     * keys public, active, admin, accessible and sendable.
     */
    private boolean publicFlag;
    private boolean activeFlag;
    private boolean adminFlag;
    private boolean accessibleFlag;
    private Long maxTime;
    private boolean sendableFlag;
    private boolean pinnedFlag;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Required keys use the get methods and throw JSONException when absent; a throw partway
     * leaves the fields set so far in place.
     */
    public void fromJson(JSONObject json) throws JSONException{

        setId(json.getLong("id"));
        setName(json.getString("name"));
        // description is optional and becomes an empty string when missing, which
        // getDescriptionData then treats as no data.
        setDescription(json.optString("description"));
        // Each of the date keys is required and holds epoch milliseconds wrapped in a Date.
        setStartDate(new Date(json.getLong("startDate")));
        setEndDate(new Date(json.getLong("endDate")));
        setSendRespite(new Date(json.getLong("sendRespite")));
        setPriority(json.getLong("priority"));
        setPic1(json.getString("pic1"));
        setPic2(json.getString("pic2"));
        // pic1 and pic2 are required, while pic3 to pic5 fall back to an empty string.
        setPic3(json.optString("pic3"));
        setPic4(json.optString("pic4"));
        setPic5(json.optString("pic5"));
        setRegisterDate(new Date(json.getLong("registerDate")));
        setPublic(json.getBoolean("public"));
        setActive(json.getBoolean("active"));
        setAdmin(json.getBoolean("admin"));
        setAccessible(json.getBoolean("accessible"));
        // maxTime is optional and becomes 0, not null, when the key is missing.
        setMaxTime(json.optLong("maxTime"));
        setSendable(json.getBoolean("sendable"));


    }

    public void setPublic(boolean publicFlag) {
        this.publicFlag = publicFlag;
    }

    public String getName() {
        return name;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setActive(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    /**
     * Parses the stored description on every call and returns a new EventDescriptionData. It
     * returns null when description is null or empty, or when parsing fails.
     */
    public EventDescriptionData getDescriptionData() {
        EventDescriptionData eventData = null;

        if (!TextUtils.isEmpty(description)) {
            eventData = EventDescriptionData.parseJson(description);
        }

        return eventData;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public void setMaxTime(Long maxTime) {
        this.maxTime = maxTime;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setAdmin(boolean adminFlag) {
        this.adminFlag = adminFlag;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setSendRespite(Date sendRespite) {
        this.sendRespite = sendRespite;
    }

    public void setAccessible(boolean accessibleFlag) {
        this.accessibleFlag = accessibleFlag;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public void setSendable(boolean sendableFlag) {
        this.sendableFlag = sendableFlag;
    }

    public boolean isPublic() {
        return publicFlag;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public void setPinned(boolean pinnedFlag) {
        this.pinnedFlag = pinnedFlag;
    }

    public boolean isAdmin() {
        return adminFlag;
    }

    public void setPic5(String pic5) {
        this.pic5 = pic5;
    }

    public Long getMaxTime() {
        return maxTime;
    }

    public boolean isSendable() {
        return sendableFlag;
    }

    public boolean isPinned() {
        return pinnedFlag;
    }

    public String getPic4() {
        return pic4;
    }
}
