/*
 * Keys for the export screen's widgets in the map that ExportScreen fills and hands to each of its
 * state screens.
 */
package ir.bratevan.android.kafshdoozak.screens.export;

/**
 * Constants showing different parts in the screen.
 */
enum ExportElement {
    BACKGROUND,
    HIGH_QUALITY,
    TICKET,
    BACK,
    CROSS,
    TICKET_WINDOW,
    CHECKBOX_UPLOAD,
    CHECKBOX_CONVERT,
    CHECKBOX_DOWNLOAD,
    CANCEL,
    SHARE,
    DUMMY_CANCELER,
    YES,
    NO,
    FREE_TICKET,
    PURCHASE_TICKET,
    COIN_CONTAINER
}
