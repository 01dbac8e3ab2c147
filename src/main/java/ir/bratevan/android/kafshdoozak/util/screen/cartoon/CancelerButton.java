/*
 * Keys for the shared widgets that the cartoon sub-screens look up.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

public enum CancelerButton implements ScreenButton {
    BACK,
    YES,
    NO,
    CANCELER,
    HEADER_IMAGE,
    HEADER_TEXT,
    CONFIRM_TEXT
}
