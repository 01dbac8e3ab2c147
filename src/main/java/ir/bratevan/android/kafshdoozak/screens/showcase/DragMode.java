/*
 * Enumerates three drag modes that callers select by name.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum DragMode {
    MOVE_TRIANGLE,
    NONE,
    EVENT;
}
