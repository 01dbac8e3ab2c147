/*
 * Static helpers for reading HTTP reply bodies and single JSON values. The tasks here use
 * readEntityAsString to get a reply body as text before parsing it.
 */
package ir.bratevan.android.kafshdoozak.util.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpUtils {
    public static final String tag = HttpUtils.class.getName();

    /**
     * Parses jsonText as one JSON object and returns the value under key. If the text is not a
     * JSON object or the key is absent, the exception is logged and null is returned.
     */
    public static Object getJsonValue(String jsonText, String key) {
        Object value = null;

        JSONTokener content = new JSONTokener(jsonText);
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            value = obj.get(key);
        }
        catch (JSONException e) {
            Log.i(tag, "Could not parse " + jsonText, e);
        }

        return value;
    }

    /**
     * Reads the body line by line and joins the lines with nothing between them, so line breaks
     * are dropped: "a\nb" becomes "ab". The reader uses the platform default charset. On an I/O
     * error the text read so far is returned instead of throwing, so callers may get a partial or
     * empty string.
     */
    public static String readEntityAsString(HttpEntity entity) {
        StringBuilder builder = new StringBuilder();
        BufferedReader bffReader = null;
        try {

            InputStream inputStream = entity.getContent();
            bffReader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = bffReader.readLine()) != null) {
                builder.append(str);
            }
            // consumeContent releases the entity after a full read. It is skipped if reading
            // fails, but the reader is still closed in finally.
            entity.consumeContent();
        }
        catch (IOException ioEx) {
            Log.e(tag, "Error in consuming HTTP_ENTITY", ioEx);
        }
        finally {
            if (bffReader != null) {
                try {
                    bffReader.close();
                }
                catch (IOException closeEx) {
                    Log.e(tag, "Error in closing HTTP_ENTITY", closeEx);
                }
            }
        }
        return builder.toString();
    }
}
