// Stand-in for the Pushe push SDK (co.ronash.pushe.Pushe): registers nothing and receives no pushes.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "push stand-in: no push service in this build");
    }
}
