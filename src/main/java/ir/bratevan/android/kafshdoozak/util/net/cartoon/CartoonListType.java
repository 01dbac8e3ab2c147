/*
 * Kinds of cartoon list; CartoonListRequest sends the chosen constant's name as
 * selectedCartoonType.
 */
package ir.bratevan.android.kafshdoozak.util.net.cartoon;

public enum CartoonListType {
    SELECTED,
    TOP,
    NEW,
    POPULAR_DAY,
    POPULAR_CURRENT_WEEK,
    POPULAR_WEEK,
    POPULAR_MONTH
}
