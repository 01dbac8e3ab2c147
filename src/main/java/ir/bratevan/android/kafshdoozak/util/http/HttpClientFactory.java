/*
 * Builds a new Apache DefaultHttpClient on each call, with connect and socket timeouts in
 * milliseconds; the caller owns the client and shuts down its connection manager when done.
 */
package ir.bratevan.android.kafshdoozak.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpClientFactory {

    private static final Integer CONNECT_TIMEOUT = 10000; // 10 sec
    private static final Integer SO_TIMEOUT = 120000; // 120 sec

    public static HttpClient createClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        return new DefaultHttpClient(httpParams);
    }

    /**
     * The socket timeout comes first here. UploadTask passes (240000, 20000), which gives a 240 s
     * socket limit and a 20 s connect limit; a zero means no timeout.
     */
    public static HttpClient createClient(int soTimeout, int connectionTimeout) {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

        return new DefaultHttpClient(httpParams);
    }
}
