// Stand-in for the Tapsell developer SDK's web offer client: pages load in the WebView itself.
package ir.tapsell.tapselldevelopersdk.ui.utility;

import android.app.Activity;
import android.webkit.WebViewClient;

public class WebViewClientHandler extends WebViewClient {

    public WebViewClientHandler(Activity activity) {
    }
}
