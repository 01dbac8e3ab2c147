/*
 * Decodes a redeem code and its list of RedeemItem entries from JSON, assigning fields directly
 * and handing each list element to RedeemItem.fromJson.
 */
package ir.bratevan.android.kafshdoozak.util.model.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ir.bratevan.android.kafshdoozak.entity.Identifiable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCode implements Identifiable {
    private Long id;
    private String code;
    private String description;
    private Date createDate;
    private Date consumeDate;
    private Long creatorUserId;
    private Long consumerUserId;
    private Boolean consumed;
    private Boolean consumable;
    private List<RedeemItem> redeemItems;

    public Boolean getConsumed() {
        return consumed;
    }

    /**
     * Scalar fields are read first, then the item list; an exception anywhere leaves the fields
     * already assigned in place.
     */
    public void fromJson(JSONObject json) throws JSONException{

        id = json.getLong("id");
        code = json.getString("code");
        description = json.optString("desc");
        createDate = new Date(json.getLong("createDate"));
        // consumeDate is optional: optLong returns 0 for a missing key, and 0 maps to null rather
        // than the epoch. A value such as 1500 becomes new Date(1500).
        consumeDate = json.optLong("consumeDate") == 0l ? null : new Date(json.getLong("consumeDate"));
        // Both user ids are optional and become 0, not null, when absent.
        creatorUserId = json.optLong("creatorUserId");
        consumerUserId = json.optLong("consumerUserId");
        consumed = json.getBoolean("consumed");
        consumable = json.getBoolean("consumable");

        // The list is replaced before the array is fetched, so a missing redeemItemList throws
        // with redeemItems already reset to an empty list.
        redeemItems = new ArrayList<>();
        JSONArray redeemItemJsonArray = json.getJSONArray("redeemItemList");

        if (redeemItemJsonArray.length() > 0) {

            for (int i = 0; i < redeemItemJsonArray.length(); i++) {
                RedeemItem item = new RedeemItem();
                item.fromJson(redeemItemJsonArray.getJSONObject(i));
                redeemItems.add(item);
            }
        }
    }

    public List<RedeemItem> getRedeemItems() {
        return redeemItems;
    }

    public Boolean getConsumable() {
        return consumable;
    }
}
