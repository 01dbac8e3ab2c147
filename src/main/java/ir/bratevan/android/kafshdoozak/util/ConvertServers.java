/*
 * Holds a fixed list of ten mirror base URLs and returns one chosen at random on each call,
 * spreading requests across them.
 */
package ir.bratevan.android.kafshdoozak.util;

import java.util.Random;

public final class ConvertServers {
    public static final String[] convertUrls = new String[]{
            "http://mirror1.service.example",
            "http://mirror2.service.example",
            "http://mirror3.service.example",
            "http://mirror4.service.example",
            "http://mirror5.service.example",
            "http://mirror6.service.example",
            "http://mirror7.service.example",
            "http://mirror8.service.example",
            "http://mirror9.service.example",
            "http://mirror10.service.example",
    };
    public static String pickConvertUrl() {
        Random random = new Random();
        // nextInt(length) yields 0 to length minus one, so the index stays in bounds through the
        // next steps and each entry is equally likely; a new Random is created on every call.
        int randomInt = random.nextInt(convertUrls.length);
        randomInt = Math.abs(randomInt);
        int i = randomInt % convertUrls.length;
        return convertUrls[i];
    }
}
