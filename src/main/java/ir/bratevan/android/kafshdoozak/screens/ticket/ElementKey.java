/*
 * Keys under which the event screen registers its widgets in elementMap.
 */
package ir.bratevan.android.kafshdoozak.screens.ticket;

enum ElementKey {
    BACK,
    TICKET,
    CROSS,
    TICKET_WINDOW,
    DUMMY_CANCELER,
    FREE_TICKET,
    SLIDER,
    PURCHASE_TICKET,
    COIN_CONTAINER
}
