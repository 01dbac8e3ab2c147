package ir.bratevan.android.kafshdoozak.screens.gallery;

/**
 * States of the gallery's touch handling, advanced by TouchListener.
 */
public enum TouchState {
    IDLE,
    TOUCH,
    ENTERING,
    ACTIVE
}
