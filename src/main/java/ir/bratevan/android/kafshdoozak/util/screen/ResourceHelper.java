/*
 * Looks up a string resource by id through the context held by AppSession.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

import ir.bratevan.android.kafshdoozak.util.AppSession;

public class ResourceHelper {

    public static String getString(int id) {
    return AppSession.getInstance().context.getString(id);
    }

}
