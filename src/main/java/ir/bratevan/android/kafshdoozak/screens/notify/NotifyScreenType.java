package ir.bratevan.android.kafshdoozak.screens.notify;

/**
 * Selects the background, buttons, title, click targets and back destination that NotifyScreen
 * uses.
 */
public enum NotifyScreenType {

    SIGNUP_CHECK_MAIL,
    RETRIEVE_EMAIL,
    UPDATE_APP,
    PURCHASED_INVITE_SIGNUP;
}
