/*
 * Holds the details of an in-app purchase of a consumable item and serializes them with toJson.
 * There are only setters, so the request is filled field by field and then read once as JSON.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyConsumableItemRequest {
    private static final String TAG = BuyConsumableItemRequest.class.getName();

    private Long count;

    private ConsumablePlan plan;
    private Date purchaseDate;
    private String orderId;
    private String purchaseToken;
    private String developerPayload;
    private ItemType itemType;
    private String originalJson;
    private String signature;

    /**
     * The enum fields plan and itemType are stored as objects and come out as their constant names
     * when the JSON is written; the plan goes under the key planType. purchaseDate must be set
     * before this call: its getTime() milliseconds are stored, and a null date raises a
     * NullPointerException that the JSONException catch does not stop.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("count", count);
            object.put("planType", plan);
            object.put("purchaseDate", purchaseDate.getTime());
            object.put("orderId", orderId);
            object.put("purchaseToken", purchaseToken);
            object.put("developerPayload", developerPayload);
            object.put("itemType", itemType);
            object.put("originalJson", originalJson);
            object.put("signature", signature);
        } catch (JSONException ex) {
            // Failures are only logged at info level, and the partly filled object is still
            // returned.
            Log.i(TAG, "Could not generate json from BuyConsumableItemRequest", ex);
        }
        return object;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setPlan(ConsumablePlan plan) {
        this.plan = plan;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }


}
