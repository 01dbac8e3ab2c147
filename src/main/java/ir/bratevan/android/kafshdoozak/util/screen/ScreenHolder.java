/*
 * Holds one ResultCallback in a static field reachable from anywhere; getInstance returns null
 * until setInstance runs.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

public class ScreenHolder {

    private static ResultCallback instance;

    public static ResultCallback getInstance() {
        return instance;
    }

    public static void setInstance(ResultCallback instance) {
        ScreenHolder.instance = instance;
    }

}
