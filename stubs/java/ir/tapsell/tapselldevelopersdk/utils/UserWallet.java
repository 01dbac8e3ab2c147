// Stand-in for the Tapsell developer SDK's coin wallet: a fixed small balance, list mode.
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

public class UserWallet {

    private static UserWallet instance;

    public static synchronized UserWallet getInstance(Context context) {
        if (instance == null) {
            instance = new UserWallet();
        }
        return instance;
    }

    public int getCoins() {
        return 10;
    }

    public boolean isDirectPurchaseMode() {
        return false;
    }

    public boolean isGuideShown() {
        return false;
    }
}
