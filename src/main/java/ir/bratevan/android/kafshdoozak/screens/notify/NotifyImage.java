/*
 * Maps each notice image to the artwork key string that NotifyScreen.createSprite passes to
 * itemDao.getArtwork. RETRIEVE_EMAIL_BACKGROUND and UPDATE_APP_BACKGROUND share one key.
 */
package ir.bratevan.android.kafshdoozak.screens.notify;

enum NotifyImage {
    SIGN_UP_PRIZE_BACKGROUND("notify_signup_prize_back"),
    FIRST_ANIMATION_PRIZE_BACKGROUND("notify_first_animation_prize_back"),
    RECEIVE("notify_btn_receive_gift"),
    SIGN_UP_CHECK_MAIL_BACKGROUND("notify_signup_checkmail_back"),
    LETS_GO("btn_lets_go"),
    RETRIEVE_EMAIL_BACKGROUND("background"),
    UPDATE_APP_BACKGROUND("background"),
    NOT_NOW("rate_us_btn_no"),
    PURCHASED_INVITE_SIGNUP("notify_purchase_invite_signup");

    private final String key;

    NotifyImage(   String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
