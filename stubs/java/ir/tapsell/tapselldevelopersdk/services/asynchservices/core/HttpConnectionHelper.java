// Stand-in for the Tapsell developer SDK's connection helper: there is no ad server, so every request fails.
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.content.Context;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;

public class HttpConnectionHelper {

    private static HttpConnectionHelper instance;

    public static synchronized HttpConnectionHelper getInstance() {
        if (instance == null) {
            instance = new HttpConnectionHelper();
        }
        return instance;
    }

    public <P, R> void makeHttpConnection(HttpRequestSample<P, R> request, Context context) {
        Log.i("Tapsell", "no ad server for " + request.method + " " + request.url);
        request.postPorcess(false, request.failed(0, null));
    }
}
