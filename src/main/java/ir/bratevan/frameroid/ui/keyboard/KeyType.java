package ir.bratevan.frameroid.ui.keyboard;

/**
 * A CODE event must implement CharEvent and a CHANGE_LAYOUT event must be a LayoutChangeEvent,
 * because KeyboardGroup casts them.
 */
public enum KeyType {

    /** Represents character code */
    CODE,
    /** Represents change layout event */
    CHANGE_LAYOUT,
    /** Represents done event */
    DONE,
    /** Represents backspace event */
    BACKSPACE,
    /** Represents space key event */
    SPACE
}
