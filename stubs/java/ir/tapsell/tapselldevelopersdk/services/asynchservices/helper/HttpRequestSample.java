// Stand-in for the Tapsell developer SDK's request description, handed to HttpConnectionHelper.
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.content.Context;

import java.util.Map;

public abstract class HttpRequestSample<P, R> {

    public final String url;
    public final String method;

    public HttpRequestSample(String url, Map<String, String> headers, String method, Context context) {
        this.url = url;
        this.method = method;
    }

    public abstract R successfull(String response, P param);

    public abstract R failed(int statusCode, P param);

    public void postPorcess(boolean success, R result) {
    }
}
