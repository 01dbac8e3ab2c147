/*
 * Lists the four modes PlayerScreen switches between to choose which controls are shown, drawn and
 * touchable.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

enum PlayerMode {
    NORMAL,
    RENAME,
    DELETE,
    EDIT
}
