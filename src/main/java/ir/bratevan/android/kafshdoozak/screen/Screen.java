/*
 * Lists screen identifiers as plain enum constants with no fields or methods, so ordinal values
 * follow the declaration order below.
 */
package ir.bratevan.android.kafshdoozak.screen;

public enum Screen {

    LANPG,
    GALLERY,
    CHEST,
    STAGE,
    AUTH1,
    NAME,
    EMAIL,
    GENDER,
    BIRTHDAY,
    LOGIN,
    RETRIEVE,
    SETTING,
    LETTER,
    PLAYER,
    ABOUT,
    PACK_DETAILS,
    NOTIFY,
    RATE_US,
    SPLASH,
    SHOW_CASE,
    EXPORT,
    SHARE_SELECT_CARTOON,
    EVENT,
    EVENT_SELECT_CARTOON,
    MORE_CARTOON,
    SHOW_CASE_PLAYER,
    EDIT_USER,
    COIN,
    REDEEM,
    POPULAR_CARTOONS,
    SEARCH
}
