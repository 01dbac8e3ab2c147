package ir.bratevan.android.kafshdoozak.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store lists them; the price is the store's text (Persian digits and
 * the currency word).
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        sku = details.optString("productId");
        price = details.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
