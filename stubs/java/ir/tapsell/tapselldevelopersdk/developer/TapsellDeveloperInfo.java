// Stand-in for the Tapsell developer SDK's settings holder: keeps the key, and logs purchases it is told of.
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class TapsellDeveloperInfo {

    private static TapsellDeveloperInfo instance;
    private String developerKey;

    public static synchronized TapsellDeveloperInfo getInstance() {
        if (instance == null) {
            instance = new TapsellDeveloperInfo();
        }
        return instance;
    }

    public void setDeveloperKey(String key, Activity activity) {
        developerKey = key;
    }

    public TapsellDeveloperInfo getPurchaseNotifier() {
        return this;
    }

    public void notifyPurchased(String sku, UUID purchaseId) {
        Log.i("Tapsell", "purchased " + sku + " (" + purchaseId + ")");
    }
}
