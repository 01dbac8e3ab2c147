/*
 * Tells handleTap's caller whether the card or the verify button was hit.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum TapResult {
    CARTOON,
    USER_UNVERIFIED
}
