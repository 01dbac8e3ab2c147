/*
 * Callback for a connection check, passing flags and a time as an int.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

public interface ResultCallback {
    void onResult(boolean connected, boolean available, int time);
}
