/*
 * Carries a pack purchase (buyer email, pack name, store order data and whether coins are spent)
 * and converts it to a JSONObject for the server.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

public class BuyPackRequest {
    private static final String TAG = BuyPackRequest.class.getName();

    private String email;
    private String packName;
    private String orderId;
    private String purchaseToken;
    private String developerPayload;
    private Date purchaseTime;
    private String trackingNumber;
    /**
     * Boxed Boolean: null leaves decreaseCoin out of the JSON, while true or false is sent as a
     * JSON boolean.
     */
    private Boolean decreaseCoin;

    public String getPackName() {
        return packName;
    }

    public void setDecreaseCoin(Boolean decreaseCoin) {
        this.decreaseCoin = decreaseCoin;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPurchaseTime(Date purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * purchaseTime is sent as epoch milliseconds through getTime(). The catch takes any Exception,
     * so a null purchaseTime is logged and the object comes back holding only the keys put before
     * it: email, packName, orderId, purchaseToken and developerPayload.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("packName", packName);
            object.put("orderId", orderId);
            object.put("purchaseToken", purchaseToken);
            object.put("developerPayload", developerPayload);
            object.put("purchaseTime", purchaseTime.getTime());
            object.put("trackingNumber", trackingNumber);
            object.put("decreaseCoin", decreaseCoin);
        } catch (Exception ex) {
            Log.e(TAG, "Could not generate json from BuyPack", ex);
        }
        return object;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
