// Stand-in for the Tapsell developer SDK's JavaScript interface of a web offer: offers no calls.
package ir.tapsell.tapselldevelopersdk.ui.utility;

import android.app.Activity;

public class WebViewDefaultInterface {

    public WebViewDefaultInterface(Activity activity) {
    }
}
