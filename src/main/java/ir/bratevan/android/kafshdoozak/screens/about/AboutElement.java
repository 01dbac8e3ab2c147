/*
 * Ties each About screen element to the artwork resource name that the screen passes to getArtwork
 * when it builds that sprite.
 */
package ir.bratevan.android.kafshdoozak.screens.about;

enum AboutElement {
    BACKGROUND("about_back"), BACK("about_btn_back"), EMAIL("about_email"), TELEGRAM("about_facebook"), INSTA("about_insta"), LOGO("about_logo"), TEAM("about_team"), LOGOTYPE(
            "about_logotype");

    private final String resName;

    private AboutElement(String resName) {
        this.resName = resName;
    }

    public String getResName() {
        return resName;
    }
}
