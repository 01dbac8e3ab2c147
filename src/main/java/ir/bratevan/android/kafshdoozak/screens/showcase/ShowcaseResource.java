/*
 * Ties each showcase asset to the string key it is stored under and exposes that key through
 * Keyed. The enum is visible only inside this package.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

enum ShowcaseResource implements Keyed {
    LOADING_FRAME("showcase_loading_frame"),
    SEPARATOR("showcase_line"),
    FRAME("showcase_frame"),
    LOADING_GIF("event_loading"),
    BADGE_USER_UNVERIFY("showcase_badge_user_unverify"),
    BADGE_VERIFIED("showcase_badge_verified"),
    BADGE_ADMIN_UNVERIFIED("showcase_badge_admin_unverified"),
    BADGE_CANDIDATE_SELECTION("showcase_badge_candidate_selection"),
    BADGE_USER_NOT_VIEWED("showcase_badge_user_not_viewed"),
    BADGE_TOP("showcase_badge_top"),
    BADGE_POPULAR("showcase_badge_popular"),
    BADGE_SELECTED("showcase_badge_selected");

    /**
     * Returned unchanged by getKey; changing a string here changes the key that every caller gets
     * for that constant.
     */
    String key;

    ShowcaseResource(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
