package ir.bratevan.android.kafshdoozak.util.codec;

import android.util.Base64;

/**
 * Base64 for the image data and the header signatures the server exchanges. encode writes one
 * line with no line breaks; decode ignores line breaks.
 */
public class DataDecoder {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
