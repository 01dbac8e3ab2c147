/*
 * Keys for the widget maps used by the screens, the listener and ButtonStateManager.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

public enum ControlKey {
    PLAY,
    PAUSE,
    BACK,
    NAVIGATION,
    FOOTER,
    CANCELER,
    VERIFY,
    NEXT_CARTOON,
    PREVIOUS_CARTOON,
    SELECTION,
    UNVERIFY,
    USER_NAME,
    USER_CARTOONS,
    CARTOON_NAME,
    CHANGE_EVENT,
    EXPORT,
    LIKE,
    SHARE_LINK
}
