/*
 * Enumerates five kinds of showcase source, selected by name.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public enum ShowcaseSource {
    SELECTION,
    USER,
    EVENT,
    KAFSHDOOZAK_USER,
    SEARCH
}
