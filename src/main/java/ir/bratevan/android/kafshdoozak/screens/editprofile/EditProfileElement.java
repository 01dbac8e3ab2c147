/*
 * Keys naming each widget of the edit-profile screen; the screen stores widgets under them, and
 * layout states look them up.
 */
package ir.bratevan.android.kafshdoozak.screens.editprofile;

public enum EditProfileElement {
    BACK,
    NAME_SPRITE,
    BIRTHDAY_SPRITE,
    EMAIL_SPRITE,
    PASS,
    RESEND_EMAIL,
    COMPLETE_REGISTER,
    SIGN_OUT,
    SIGN_IN,
    GUIDE_NOT_VERIFIED,
    GUIDE_VERIFIED,
    GENDER,
    BACKGROUND,
    NAME_TEXT,
    BIRTHDAY_TEXT,
    EMAIL_TEXT,
    SIGN_IN_GUIDE,
    YES,
    NO,
    CANCELER
}
