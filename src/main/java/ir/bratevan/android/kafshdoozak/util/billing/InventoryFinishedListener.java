/*
 * Callback for an inventory query that receives the billing result, the inventory, and the key
 * passed with the query.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Inventory;

public interface InventoryFinishedListener {
    void onInventoryFinished(BillingResult result, Inventory inventory, String key);
}
