/*
 * Marker type for keys of the shared widget map; it declares no methods.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

public interface ScreenButton {
}
