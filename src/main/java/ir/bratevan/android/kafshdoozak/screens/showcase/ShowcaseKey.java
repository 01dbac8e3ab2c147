/*
 * Keys the showcase uses to look up its assets. Each constant carries a resource name, and getKey
 * returns it. Constant names and resource names differ in several places, so lookups have to go
 * through getKey, not name().
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

enum ShowcaseKey implements Keyed {
    OLD_VERSION_MESSAGE("showcase_old_version_message"),
    OLD_VERSION_BUTTON("btn_lets_go"),
    SHOW_CASE("showcase_icon_on"),
    GALLERY("gallery_icon_off"),
    SEARCH("showcase_btn_search"),
    BACK("btn_back"),
    TRIANGLE("triangle_indicator"),
    ERROR_CONNECTION("showcase_error_connection"),
    DOWNLOADING1("showcase_downloading1"),
    DOWNLOADING2("showcase_downloading2"),
    USER_NO_CARTOON("showcase_user_no_cartoon"),
    EVENT_NO_CARTOON("showcase_event_no_cartoon"),
    SEND_CARTOON("showcase_btn_send_cartoon"),
    EVENT("showcase_btn_event"),
    STAGE("gallery_btn_car"),
    ADMIN_MORE("showcase_btn_admin_more"),
    POPULAR("showcase_btn_popular"),
    LANDSCAPE_ADMIN("showcase_landscape_admin"),
    LANDSCAPE_STAGE("showcase_landscape_stage"),
    LANDSCAPE_EVENT_SCREEN("showcase_landscape_event"),
    LANDSCAPE_POPULAR_SCREEN("showcase_landscape_popular"),
    CAT_NEW("showcase_category_new"),
    CAT_TOP("showcase_category_top"),
    CAT_POPULAR_DAY("showcase_category_popular_day"),
    CAT_SELECTION("showcase_category_selection"),
    CAT_USER("showcase_category_user");

    /**
     * Set once by the constructor for each constant and never reassigned.
     */
    private String resourceName;

    ShowcaseKey(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Returns the resource name: for example, STAGE yields "gallery_btn_car" and GALLERY yields
     * "gallery_icon_off".
     */
    @Override
    public String getKey() {
        return resourceName;
    }

}
