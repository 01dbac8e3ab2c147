/*
 * Loads the page named by a suggestion from the starting intent into a JavaScript-enabled web
 * view. The view is configured before the load, so the custom client and the script bridge are in
 * place when the page starts.
 */
package ir.tapsell.tapselldevelopersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.ui.utility.WebViewClientHandler;
import ir.tapsell.tapselldevelopersdk.ui.utility.WebViewDefaultInterface;

public class WebViewActivity extends Activity {

    private WebView webView;
    private SuggestedCallToActionsItem suggestion;


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Page scripts reach the bridge object under the global name JSInterface.
        webView.addJavascriptInterface(new WebViewDefaultInterface(this), "JSInterface");
        webView.setWebViewClient(new WebViewClientHandler(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 29 closes this activity too. Results for other request codes
        // are ignored.
        if (requestCode == 29)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        // The intent must carry a serializable suggestion under the key "suggestion". Its action
        // string holds the address to load.
        suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggestion");
        webView = (WebView) findViewById(R.id.web_view);
        setupWebView();
        Log.d("WebView", suggestion.getActionOnClick().replace("WebView:::", ""));
        // replace removes every occurrence of the WebView::: marker, so WebView:::page becomes
        // page before it is loaded.
        webView.loadUrl(suggestion.getActionOnClick().replace("WebView:::", ""));
        Toast.makeText(this, getString(R.string.loading_web_view), Toast.LENGTH_LONG).show();
    }
}
