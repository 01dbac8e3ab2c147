package ir.bratevan.android.kafshdoozak.util.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns (bought and not yet consumed) and the details of the items asked for.
 */
public class Inventory {

    final Map<String, Purchase> purchases = new LinkedHashMap<>();
    final Map<String, SkuDetails> details = new LinkedHashMap<>();

    /**
     * The SKUs of the owned items.
     */
    public List<String> getSkuList() {
        return new ArrayList<>(purchases.keySet());
    }

    public void removeSku(String sku) {
        purchases.remove(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
