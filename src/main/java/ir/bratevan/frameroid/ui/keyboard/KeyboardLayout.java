/*
 * Names the keyboard layouts, used to pick among a panel's groups.
 */
package ir.bratevan.frameroid.ui.keyboard;

public enum KeyboardLayout {
    PERSIAN,
    PERSIAN_SYM,
    ENGLISH_CAP,
    ENGLISH_SML,
    ENGLISH_SYM,
}
