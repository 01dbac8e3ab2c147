/*
 * Holds one redeem entry decoded from JSON: a type, an optional entity id and an optional value
 * string.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemItem {
    private String value;
    private Long entityId;
    private RedeemItemType type;

    public RedeemItemType getType() {
        return type;
    }

    public void setType(RedeemItemType type) {
        this.type = type;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void fromJson(JSONObject json) throws JSONException{

        setEntityId(json.optLong("redeemItemEntityId"));
        // The type is required and matched by constant name. A missing key throws JSONException,
        // while an unknown name throws IllegalArgumentException, which is unchecked; either one
        // comes after entityId is already set.
        setType(RedeemItemType.valueOf(json.getString("redeemItemType")));
        setValue(json.optString("redeemItemValue"));
    }

    public String getValue() {
        return value;
    }

    public Long getEntityId() {
        return entityId;
    }
}
