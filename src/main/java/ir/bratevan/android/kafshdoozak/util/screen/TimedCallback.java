/*
 * Receives a connection result, availability and server time; CtaResponse implements the caller
 * side.
 */
package ir.bratevan.android.kafshdoozak.util.screen;

public interface TimedCallback {
    void onResult(boolean connected, boolean callToActionAvailable, long serverTime);
}
