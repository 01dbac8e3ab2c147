/*
 * Which button of a ticket item a touch point falls on.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

public enum ShareTarget {
    SEND, DIRECT_LINK, DIRECT_PACK, NONE
}
