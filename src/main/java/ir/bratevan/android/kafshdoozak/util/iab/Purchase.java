/*
 * Holds one purchase from the store. The constructor parses the JSON text once and copies
 * productId, purchaseToken, developerPayload and purchaseTime into final fields. The text and its
 * signature are kept exactly as given. Every getter only reads these fields, so a Purchase never
 * changes after it is built.
 */
package ir.bratevan.android.kafshdoozak.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed JSON text and its signature.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String purchaseToken;
    private final String developerPayload;
    private final long purchaseTime;

    /**
     * Throws JSONException when the text is not a JSON object. Missing keys do not throw:
     * optString gives an empty string and optLong gives 0, so a purchase without purchaseTime
     * reports 0.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        // The received text is stored, not json.toString(), which may order keys differently from
        // what was signed.
        this.originalJson = originalJson;
        this.signature = signature;
        sku = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
        developerPayload = json.optString("developerPayload");
        purchaseTime = json.optLong("purchaseTime");
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Only the JSON text is shown; the signature is left out.
        return "Purchase: " + originalJson;
    }
}
