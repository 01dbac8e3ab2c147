/*
 * Package-private mapping from player buttons to artwork resource names; findView asks the app
 * session's item DAO for the cache key of that artwork. KNOB and UNLIKE have no ControlKey
 * counterpart, and CANCELER, NAVIGATION, USER_NAME and CARTOON_NAME have no entry here.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;

enum PlayerButton {
    BACK("player_btn_back"),
    PLAY("player_btn_play"),
    PAUSE("player_btn_pause"),
    KNOB("player_btn_knob"),
    FOOTER("player_footer"),
    EXPORT("showcase_player_btn_export"),
    VERIFY("btn_done"),
    NEXT_CARTOON("showcase_player_next_cartoon"),
    PREVIOUS_CARTOON("showcase_player_previous_cartoon"),
    SELECTION("showcase_player_selection"),
    CHANGE_EVENT("showcase_player_btn_change_event"),
    UNLIKE("showcase_player_like_off"),
    LIKE("showcase_player_like_on"),
    SHARE_LINK("player_btn_share_cartoon_link"),
    USER_CARTOONS("showcase_player_user_name_container"),
    UNVERIFY("gallery_delete_cartoon");

    private String resourceId;

    PlayerButton(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Returns a cache key, not a widget, and goes through the AppSession singleton on every call.
     */
    public CacheKey findView() {
        return AppSession.getInstance().itemDao.getArtwork(resourceId);
    }
}
