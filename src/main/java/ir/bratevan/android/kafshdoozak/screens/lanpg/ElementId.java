/*
 * Keys for the widget map that the main-screen layouts share; each layout uses these ids to look
 * widgets up, then positions, shows or draws them.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

public enum ElementId {

    STAGE,
    CHEST,
    SHOWCASE,
    EVENT,
    SETTING,
    CONFIRM,
    TAPSELL,
    COIN_CONTAINER,
    BACKGROUND,
    FOOTER,
    REWARD_WINDOW,
    REWARD_GUIDE,
    REWARD_COUNTER,
    NEW_TAG,
    CANCELER,
    ENABLED_DAILY_REWARD,
    DISABLED_DAILY_REWARD,
    MESSAGE_WIN,
    CONFIRM_MSG,
    INBOX,
    RECOMMEND,
}
