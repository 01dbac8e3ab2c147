/*
 * Holds one cartoon record decoded from a server JSON object. fromJson copies each field in
 * through its setter, and the getters expose the values afterwards. Identity is the id alone,
 * since equals and hashCode read only that field, so two objects with equal ids count as the same
 * cartoon in hash-based collections even when their other fields differ. A fresh instance has
 * every field null until fromJson or the setters fill it.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.Date;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONException;
import org.json.JSONObject;

public class Cartoon implements Identifiable {
    private Long id;
    private Long userId;
    private Long timeLength;
    private Long eventId;
    private String name;
    private String description;
    private String tag;
    private Date uploadDate;
    private Long viewCount;
    private Long likeCount;
    private String userName;
    private String userEmail;
    private Boolean verified;
    private String cartoonUrl;
    private String imageUrl;
    private String eventName;
    private Boolean beingAtTop;
    private Boolean beingAtSelected;
    private Boolean beingAtNew;
    private Boolean candidateForSelected;
    private Boolean atPopularDay;
    private Boolean atPopularWeek;
    private Boolean atPopularCurrentWeek;
    private Boolean atPopularMonth;

    public Long getId() {
        return id;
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

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    /**
     * Fills the fields in the listed order, using getLong, getString and getBoolean for required
     * keys, which throw JSONException when a key is missing or has the wrong type. Each setter
     * runs as soon as its value is read, so a throw partway leaves the earlier fields set and the
     * later ones with their previous values.
     */
    public void fromJson(JSONObject json) throws JSONException{

        setId(json.getLong("id"));
        setName(json.getString("name"));
        // description and tag are optional: optString gives an empty string instead of throwing
        // when the key is absent.
        setDescription(json.optString("description"));
        setTag(json.optString("tag"));
        setTimeLength(json.getLong("timeLength"));
        // uploadDate arrives as milliseconds since the epoch, which the Date constructor takes
        // directly.
        setUploadDate(new Date(json.getLong("uploadDate")));
        setViewCount(json.getLong("viewCount"));
        setEventId(json.getLong("eventId"));
        setEventName(json.getString("eventName"));
        setUserId(json.getLong("userId"));
        setUserEmail(json.getString("userEmail"));
        setUserName(json.getString("userName"));
        // verified is the one nullable flag here. isNull is true both for a missing key and for an
        // explicit JSON null, and in either case the field is set to null instead of throwing; any
        // other value goes through getBoolean.
        setVerified(json.isNull("verified")?null:json.getBoolean("verified"));
        setCartoonUrl(json.getString("cartoonUrl"));
        setImageUrl(json.getString("imageUrl"));
        // The remaining flags are required, so a missing key aborts the parse with a
        // JSONException; no default is substituted.
        setBeingAtNew(json.getBoolean("beingAtNew"));
        setBeingAtSelected(json.getBoolean("beingAtSelected"));
        setBeingAtTop(json.getBoolean("beingAtTop"));
        setCandidateForSelected(json.getBoolean("candidateForSelected"));
        setLikeCount(json.getLong("likeCount"));
        setAtPopularCurrentWeek(json.getBoolean("atPopularCurrentWeek"));
        setAtPopularDay(json.getBoolean("atPopularDay"));
        setAtPopularMonth(json.getBoolean("atPopularMonth"));
        setAtPopularWeek(json.getBoolean("atPopularWeek"));


    }

    public String getName() {
        return name;
    }

    public void setBeingAtTop(Boolean beingAtTop) {
        this.beingAtTop = beingAtTop;
    }

    public void setTimeLength(Long timeLength) {
        this.timeLength = timeLength;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setBeingAtSelected(Boolean beingAtSelected) {
        this.beingAtSelected = beingAtSelected;
    }

    public void setViewCount(Long viewCount) {
        this.viewCount = viewCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getTimeLength() {
        return timeLength;
    }

    public void setBeingAtNew(Boolean beingAtNew) {
        this.beingAtNew = beingAtNew;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Long getViewCount() {
        return viewCount;
    }

    public void setCandidateForSelected(Boolean candidateForSelected) {
        this.candidateForSelected = candidateForSelected;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setAtPopularDay(Boolean atPopularDay) {
        this.atPopularDay = atPopularDay;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setAtPopularCurrentWeek(Boolean atPopularCurrentWeek) {
        this.atPopularCurrentWeek = atPopularCurrentWeek;
    }

    public String getEventName() {
        return eventName;
    }

    public void setCartoonUrl(String cartoonUrl) {
        this.cartoonUrl = cartoonUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAtPopularWeek(Boolean atPopularWeek) {
        this.atPopularWeek = atPopularWeek;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setAtPopularMonth(Boolean atPopularMonth) {
        this.atPopularMonth = atPopularMonth;
    }

    public String getUserName() {
        return userName;
    }

    public Boolean getVerified() {
        return verified;
    }

    public String getCartoonUrl() {
        return cartoonUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getBeingAtTop() {
        return beingAtTop;
    }

    public Boolean getBeingAtSelected() {
        return beingAtSelected;
    }

    public Boolean getCandidateForSelected() {
        return candidateForSelected;
    }

    public Long getLikeCount() {
        return likeCount;
    }

    public Boolean getAtPopularWeek() {
        return atPopularWeek;
    }

    public Boolean getAtPopularMonth() {
        return atPopularMonth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cartoon cartoon = (Cartoon) o;

        // Compares ids with null handling: two null ids count as equal, a null and a non-null id
        // do not, and otherwise Long.equals decides, so ids 7 and 7 match while 7 and 8 do not.
        return !(id != null ? !id.equals(cartoon.id) : cartoon.id != null);

    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals; a null id hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        return result;
    }
}
