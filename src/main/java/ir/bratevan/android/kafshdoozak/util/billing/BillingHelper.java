/*
 * Wraps an in-app billing helper for one Android activity: it forwards setup, inventory and SKU
 * queries, purchases and consumptions to helper and passes results back through this package's
 * listener interfaces. startSetup must run first because it creates helper. Until then, most calls
 * only log and return, but launchPurchaseFlow calls helper without that check. Purchase and
 * consumption callbacks from helper go to fixed handler fields, which pass them to the caller
 * listener stored last. destroy disposes helper and clears the supported flag, and two static
 * methods turn text or numbers into integers.
 */
package ir.bratevan.android.kafshdoozak.util.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.iab.BillingResult;
import ir.bratevan.android.kafshdoozak.util.iab.InAppBillingHelper;
import ir.bratevan.android.kafshdoozak.util.iab.Inventory;
import ir.bratevan.android.kafshdoozak.util.iab.Purchase;
import ir.bratevan.android.kafshdoozak.util.network.HeaderCrypto;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    static final String TAG = BillingHelper.class.getName();
    private Activity activity;


    // The helper object
    InAppBillingHelper helper;
    /**
     * consumePurchase and launchPurchaseFlow store caller listeners in these fields, and the
     * handler fields below read them when helper reports back, so a newer call replaces an older
     * listener.
     */
    ConsumeFinishedListener consumeListener;
    PurchaseFinishedListener purchaseListener;
    SetupFinishedListener setupListener;
    InventoryFinishedListener inventoryListener;

    /**
     * Set only in the setup callback of startSetup and reset by destroy; it stays false until
     * setup reports a result that is not a failure.
     */
    boolean inAppSupported = false; // indicates whether in app product is supported

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Integer division that truncates toward zero, so 47 gives 4 and -15 gives -1.
     */
    public static int toTens(int powerTyp) {
        return powerTyp / 10;
    }

    /**
     * After the cuts below, text that contains the literal tested on the next line gives 0. Any
     * character outside the digit range logs and gives 0, as does a digit string that begins with
     * zero. Digit values are appended one by one as decimal text, so characters with values 1, 2
     * and 5 build "125" and return 125. If no digits are left, or the value is beyond int range,
     * Integer.valueOf throws NumberFormatException.
     */
    public static int parsePersianNumber(String str) {
        // cut off the currency word and drop the Arabic thousands separators
        String newString = str.split("\u0631\u06cc\u0627\u0644")[0].replaceAll("\u066c", "");
        int num = 0;
        if (newString.contains("صفر")) {
            num = 0;
        } else {
            //each character in the string must be a digit
            newString = newString.replaceAll(" ", "");
            String tmp = "";
            if (!newString.isEmpty()) {
                for (char c : newString.toCharArray()) {
                    if (persianDigitValue(c) == -1) {
                        Log.e(TAG, "the given string is invalid");
                        num = 0;
                        return num;
                    }
                    tmp += persianDigitValue(c);
                }
            }
            // Any leading zero, including a lone zero digit, counts as invalid and returns 0.
            if (tmp.startsWith("0")) {
                Log.e(TAG, "the calculated number from string is invalid");
                num = 0;
            } else
                num = Integer.valueOf(tmp);
        }
        return num;
    }

    /**
     * Maps code points 1776 through 1785 to 0 through 9 by subtracting 1776, and every other value
     * to -1. The bounds are exclusive, so 1775 and 1786 fall outside.
     */
    private static int persianDigitValue(int unicode) {
        if (unicode > 1775 && unicode < 1786)
            return unicode - 1776;
        return -1;
    }

    /**
     * Forwards the activity result to helper.handleActivityResult. When helper is null or returns
     * false, the result is only logged.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (helper == null) {
            Log.i(TAG, "IabHelper is null");
        } else {
            // Pass on the activity result to the helper for handling
            if (!helper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so just log it
                Log.i(TAG, "activity result with request code " + requestCode + " and result code " + resultCode + " is not handled");
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * The caller's listener goes into consumeListener, and consumeFinishedHandler reads that
     * field, so one consumption at a time is expected; a second call before the first finishes
     * sends both results to the newer listener.
     */
    public void consumePurchase(Purchase purchase, ConsumeFinishedListener consumeFinishedListener) {
        if (helper == null) {
            Log.i(TAG, "IabHelper is null");
        } else {
            consumeListener = consumeFinishedListener;
            helper.consumeAsync(purchase, consumeFinishedHandler);
        }
    }

    /**
     * Unlike the other calls, this wraps listener in a new local callback instead of a shared
     * field, so each query keeps its own listener.
     */
    public void querySkus(String key, SkusListener listener){
        if (helper == null) {
            Log.i(TAG, "IabHelper is null");
        } else {
            helper.querySkuDetails(new InventoryFinishedListener() {
                @Override
                public void onInventoryFinished(BillingResult result, Inventory inventory, String key) {
                    // A null or failed result, or a null inventory, is reported as false with a
                    // new empty list, so listener never receives a null list from this branch.
                    if(result == null || !result.isSuccess() || inventory == null)
                        listener.onSkusQueried(false, new ArrayList<>());
                    else
                        listener.onSkusQueried(result.isSuccess(), inventory.getSkuList());
                }
            }, key);
        }
    }

    // Callback for when an inventory query is finished
    InventoryFinishedListener inventoryFinishedHandler = new InventoryFinishedListener() {
        // Passes the result on to inventoryListener and then removes key from inventory. It
        // returns early once destroy has cleared helper.
        public void onInventoryFinished(BillingResult result, Inventory inventory, String key) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                Log.i(TAG, "IabHelper is null");
                return;
            }
            // When no listener is stored, this throws RuntimeException rather than dropping the
            // result.
            if (inventoryListener == null) {
                Log.e(TAG, "queryInventoryFinishedListener is null");
                throw new RuntimeException("queryInventoryFinishedListener is null");
            } else {
                // call external listener
                inventoryListener.onInventoryFinished(result, inventory, key);
                inventory.removeSku(key);
            }
        }
    };

    // Callback for when a consumption is finished
    ConsumeFinishedListener consumeFinishedHandler = new ConsumeFinishedListener() {
        // Unlike the inventory handler, this has no helper check, so it still relays after
        // destroy.
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (consumeListener == null) {
                Log.e(TAG, "singleConsumeFinishedListener is null");
                throw new RuntimeException("singleConsumeFinishedListener is null");
            } else {
                consumeListener.onConsumeFinished(purchase, result);
            }
        }
    };


    // Callback for when a purchase is finished
    PurchaseFinishedListener purchaseFinishedHandler = new PurchaseFinishedListener() {
        // Passes the result to the listener stored by launchPurchaseFlow. The helper check after
        // it runs only once that listener has already been called.
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (purchaseListener == null) {
                Log.e(TAG, "purchaseFinishedListener is null");
                throw new RuntimeException("purchaseFinishedListener is null");
            } else {
                purchaseListener.onPurchaseFinished(result, purchase);
                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) {
                    Log.i(TAG, "IabHelper is null");
                    return;
                }
            }
        }
    };


    /**
     * purchaseListener is assigned before the launch because purchaseFinishedHandler reads it when
     * the result comes back. The field stays assigned even if the launch call throws.
     */
    public void launchPurchaseFlow(String SKU, String key, PurchaseFinishedListener purchaseFinishedListener) {
        Log.d(TAG, "Launching purchase flow for consumable item");
        purchaseListener = purchaseFinishedListener;

        helper.launchPurchaseFlow(activity, SKU, 3, purchaseFinishedHandler, key);
    }

    /**
     * Passes the caller's listener straight to helper with true as the first argument, instead of
     * routing it through inventoryFinishedHandler.
     */
    public void queryInventory(List<String> SKUs, InventoryFinishedListener inventoryFinishedListener, String key) {
        if (helper == null) {
            Log.i(TAG, "IabHelper is null");
        } else {
            helper.queryInventoryAsync(true, SKUs, inventoryFinishedListener, key);
        }
    }

    public boolean isInAppSupported() {
        return inAppSupported;
    }

    /**
     * Any Throwable is caught and logged, so the caller sees a failure only as isInAppSupported
     * staying false. An exception after the constructor leaves helper assigned.
     */
    public void startSetup() {

        try {

            String b64EncodedPublicKey = HeaderCrypto.decryptConstant();
            // Create the helper, passing it our context and the public key to verify signatures with
            Log.i(TAG, "Create in app purchase helper...");
            helper = new InAppBillingHelper(activity, b64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            helper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            helper.startSetup(new SetupFinishedListener() {
                public void onSetupFinished(BillingResult result) {
                    if (setupListener != null) {
                        setupListener.onSetupFinished(result);
                    }
                    // This is updated after setupListener runs, so isInAppSupported called inside
                    // that listener still returns the previous value.
                    inAppSupported = !result.isFailure();
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Error in app purchase onCreate method", t);
        }
    }

    /**
     * It can be called again: the null check skips dispose once helper is gone, and afterwards the
     * methods that check helper only log and return.
     */
    public void destroy() {

        Log.d(TAG, "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            // Clearing helper is what lets the handlers and query methods detect the disposed
            // state.
            helper = null;
        }
        inAppSupported = false;
    }
}
