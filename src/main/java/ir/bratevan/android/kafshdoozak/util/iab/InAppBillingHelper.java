/*
 * Talks to the store through the IInAppBillingService binder. startSetup must come first, because
 * every call that needs the service reports BILLING_UNAVAILABLE until onServiceConnected stores
 * the binder. A purchase starts in launchPurchaseFlow, which saves a request code and listener,
 * and ends in handleActivityResult, to which the host activity must forward its results. Inventory
 * and consume calls block on the service in new threads and post their results through a
 * main-looper Handler. dispose unbinds and drops the service and any pending listener.
 */
package ir.bratevan.android.kafshdoozak.util.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import ir.bratevan.android.kafshdoozak.util.billing.ConsumeFinishedListener;
import ir.bratevan.android.kafshdoozak.util.billing.InventoryFinishedListener;
import ir.bratevan.android.kafshdoozak.util.billing.PurchaseFinishedListener;
import ir.bratevan.android.kafshdoozak.util.billing.PurchaseVerifier;
import ir.bratevan.android.kafshdoozak.util.billing.SetupFinishedListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) through the billing service of the Cafe Bazaar store app: buys,
 * lists and consumes in-app items. A purchase is handed on only when its signature verifies
 * against the public key given to the constructor. Inventory and consume calls run on a thread of
 * their own and report on the main thread.
 */
public class InAppBillingHelper {

    // the store's response codes, and the helper's own (negative) ones
    public static final int RESULT_OK = 0;
    /**
     * This store code is reused here for the case where the service cannot be bound or is not
     * connected yet.
     */
    public static final int BILLING_UNAVAILABLE = 3;
    /**
     * Codes from -1001 down come from this class, not from the store. For example,
     * REMOTE_EXCEPTION is used when a service call throws.
     */
    public static final int REMOTE_EXCEPTION = -1001;
    public static final int BAD_RESPONSE = -1002;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int SEND_INTENT_FAILED = -1004;
    public static final int USER_CANCELLED = -1005;
    public static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int MISSING_TOKEN = -1007;

    static final String TAG = InAppBillingHelper.class.getName();
    /**
     * Sent with every service call. Setup asks isBillingSupported whether the store handles this
     * version.
     */
    static final int API_VERSION = 3;
    /**
     * Every call passes this one item type.
     */
    static final String ITEM_TYPE = "inapp";

    final Context context;
    final String publicKey;
    /**
     * Lets the worker threads hand their results to the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean debugLogging;
    /**
     * Null until the connection delivers it, and null again after a disconnect or dispose. Each
     * method that calls the store checks it first.
     */
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * Together with purchaseListener, this holds the single pending purchase flow. A second
     * successful launch overwrites the first.
     */
    int purchaseRequestCode;
    PurchaseFinishedListener purchaseListener;

    public InAppBillingHelper(Activity activity, String publicKey) {
        // Binding, unbinding and package-name lookups use the application context, not the
        // activity passed in.
        this.context = activity.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the store's billing service and asks whether it supports in-app items; without the
     * store the listener gets BILLING_UNAVAILABLE.
     */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder. Setup then reports
                // BILLING_UNAVAILABLE.
                service = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_UNAVAILABLE;
                if (service != null) {
                    try {
                        // The store's own answer becomes the setup result, for example 0 when
                        // in-app items are supported.
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    } catch (RemoteException e) {
                        response = REMOTE_EXCEPTION;
                    }
                }
                debug("setup finished with response " + response);
                listener.onSetupFinished(new BillingResult(response, "setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls fail with BILLING_UNAVAILABLE until onServiceConnected runs again.
                // That call also notifies the setup listener a second time.
                service = null;
            }
        };
        Intent intent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        // The explicit package limits binding to that one app's service.
        intent.setPackage("com.farsitel.bazaar");
        // bindService returns false when no matching service can be bound. The listener is then
        // told at once. Otherwise it hears back in onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "the store's billing service is missing"));
        }
    }

    /**
     * Asks the store to buy sku; the result comes to handleActivityResult with requestCode, or
     * straight to the listener when the store refuses at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String developerPayload) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "billing is not set up"), null);
            return;
        }
        try {
            Bundle reply = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, developerPayload);
            // A refusal reports the store's own code unchanged, with no purchase.
            int response = getResponse(reply);
            if (response != RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = reply.getParcelable("BUY_INTENT");
            // These are saved only after the store agrees, so a refused buy leaves any earlier
            // pending flow as it was.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The outcome arrives in the activity's onActivityResult, which must pass it on to
            // handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // Only getBuyIntent can throw this, and it does so before the listener is saved, so
            // nothing is left pending.
            listener.onPurchaseFinished(new BillingResult(REMOTE_EXCEPTION, "the store failed"), null);
        } catch (IntentSender.SendIntentException e) {
            // The listener was saved before startIntentSenderForResult threw. Clearing it stops a
            // later handleActivityResult from reporting this flow a second time.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(SEND_INTENT_FAILED, "could not open the store"), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow; returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unrelated request code, or a result with no pending flow, is left for the caller to
        // handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a repeated result for the same code returns false
        // instead of reporting again.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "no purchase data"), null);
            return true;
        }
        // Read before the resultCode checks so that a failed flow can still report the store's
        // code. A missing RESPONSE_CODE counts as RESULT_OK.
        int response = getResponse(data.getExtras());
        // Both codes must be OK. For example, activity RESULT_OK with store code 7 falls to the
        // next branch and reports 7.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // verify returns false for null or empty data or signature, so purchases with missing
            // extras also end here.
            if (!PurchaseVerifier.verify(publicKey, purchaseData, signature)) {
                Log.e(TAG, "purchase signature does not verify: " + purchaseData);
                listener.onPurchaseFinished(new BillingResult(VERIFICATION_FAILED, "signature does not verify"), null);
                return true;
            }
            try {
                // Constructing Purchase parses the JSON. A parse failure turns a verified purchase
                // into BAD_RESPONSE.
                listener.onPurchaseFinished(new BillingResult(RESULT_OK, "purchased"), new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(BAD_RESPONSE, "bad purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "purchase failed"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // RESULT_CANCELED always becomes USER_CANCELLED, whatever store code came with it.
            listener.onPurchaseFinished(new BillingResult(USER_CANCELLED, "cancelled"), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(UNKNOWN_PURCHASE_RESPONSE, "unknown result " + resultCode), null);
        }
        return true;
    }

    /**
     * Lists the owned items whose signatures verify and, when asked, the details of them and of
     * moreSkus; key is handed back to the listener as it came.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final InventoryFinishedListener listener, final String key) {
        // A new thread for each query, because queryInventory makes blocking service calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final BillingResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                // The inventory is fully filled before this post, so the listener reads it on the
                // main thread after the worker has finished with it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryFinished(result, inventory, key);
                    }
                });
            }
        }).start();
    }

    public void querySkuDetails(InventoryFinishedListener listener, String key) {
        // Passes null for moreSkus, so details are asked only for owned items.
        queryInventoryAsync(true, null, listener, key);
    }

    BillingResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        if (service == null) {
            return new BillingResult(BILLING_UNAVAILABLE, "billing is not set up");
        }
        try {
            String continuation = null;
            // Owned items come in pages. Each reply's continuation token is sent back to get the
            // next page, until the token is missing or empty.
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, continuation);
                int response = getResponse(owned);
                if (response != RESULT_OK) {
                    return new BillingResult(response, "could not list purchases");
                }
                // The two lists are parallel: signature i belongs to purchase i.
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < purchases.size(); i++) {
                    // A purchase whose signature fails is logged and left out, and the rest of the
                    // query goes on.
                    if (PurchaseVerifier.verify(publicKey, purchases.get(i), signatures.get(i))) {
                        Purchase purchase = new Purchase(purchases.get(i), signatures.get(i));
                        inventory.purchases.put(purchase.getSku(), purchase);
                    } else {
                        Log.e(TAG, "owned purchase signature does not verify: " + purchases.get(i));
                    }
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuation));

            if (querySkuDetails) {
                // Owned skus come first, then any from moreSkus not already present. For example,
                // owned [a] with moreSkus [a, b] asks for [a, b].
                ArrayList<String> skus = new ArrayList<>(inventory.getSkuList());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                // If there is nothing to ask about, getSkuDetails is skipped and the query still
                // succeeds.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
                    int response = getResponse(reply);
                    if (response != RESULT_OK) {
                        // The result becomes a failure, but purchases already put into the
                        // inventory stay there for the listener.
                        return new BillingResult(response, "could not get item details");
                    }
                    for (String json : reply.getStringArrayList("DETAILS_LIST")) {
                        SkuDetails details = new SkuDetails(json);
                        inventory.details.put(details.getSku(), details);
                    }
                }
            }
            return new BillingResult(RESULT_OK, "inventory");
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "the store failed");
        } catch (JSONException e) {
            // Malformed purchase or details JSON ends the query here. Entries added before the bad
            // one remain in the inventory.
            return new BillingResult(BAD_RESPONSE, "bad inventory data");
        }
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        // Runs consume off the main thread and reports on it, passing the same purchase back along
        // with the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = consume(purchase);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    BillingResult consume(Purchase purchase) {
        // The token is checked before the service, so a purchase without one fails with
        // MISSING_TOKEN even when billing is down.
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
            return new BillingResult(MISSING_TOKEN, "the purchase has no token");
        }
        if (service == null) {
            return new BillingResult(BILLING_UNAVAILABLE, "billing is not set up");
        }
        try {
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getPurchaseToken());
            // The store's code is returned as it came. Only 0 counts as success in BillingResult.
            return new BillingResult(response, "consume " + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "the store failed");
        }
    }

    public void dispose() {
        // Unbinds only when setup managed to bind. Because connection is then cleared, a second
        // dispose only resets fields.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        // With no pending listener, a late purchase result makes handleActivityResult return
        // false.
        purchaseListener = null;
    }

    /**
     * A missing response code means success; the store sends it as an int or a long.
     */
    static int getResponse(Bundle bundle) {
        // A null bundle also reads as RESULT_OK.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // Going through Number handles both Integer and Long. For example, a Long of 7 gives 7.
        return code == null ? RESULT_OK : ((Number) code).intValue();
    }

    void debug(String message) {
        if (debugLogging) {
            // Writes only after enableDebugLogging(true). Setup uses it to log its response.
            Log.d(TAG, message);
        }
    }
}
