/*
 * After a price query, reports a coin purchase to analytics with its price. The price string from
 * the sku's details is read by parsePersianNumber and passed through toTens, then tracked with the
 * sku and plan name. A null or failed result, or a null inventory, only logs an error.
 */
package ir.bratevan.android.kafshdoozak.screens.coin;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.analytic.ActionLabel;
import ir.bratevan.android.kafshdoozak.util.billing.BillingHelper;
import ir.bratevan.android.kafshdoozak.util.billing.InventoryFinishedListener;
import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.Inventory;

class InventoryQueryCallback implements InventoryFinishedListener {
    final CoinScreen coinScreen;
    final String sku;
    final String name;

    InventoryQueryCallback(CoinScreen coinScreen, String sku, String name) {
        this.coinScreen = coinScreen;
        this.sku = sku;
        this.name = name;
    }

    @Override
    public void onInventoryFinished(BillingResult result, Inventory inv, String developerPayLoad) {
        if (result != null && result.isSuccess() && inv != null) {
            int price = BillingHelper.toTens(BillingHelper.parsePersianNumber(inv.getSkuDetails(sku).getPrice()));
            coinScreen.context.trackPurchase(sku, price, name, ActionLabel.COIN);
            Log.e(CoinScreen.TAG, "the price is " + price + " Toman ");
        } else {
            Log.e(CoinScreen.TAG, "error in query for sku");
        }
    }
}
