/*
 * Artwork names for the cartoon screen's buttons and frame bitmaps; getName returns the string
 * given to each constant.
 */
package ir.bratevan.android.kafshdoozak.util.screen.cartoon;

enum CartoonResource {
    HEADER_IMAGE("select_cartoon_header"),
    CARTOON_FRAME("gallery_frame"),
    PREVIEW_FRAME("select_cartoon_frame"),
    BACK("btn_back"),
    YES("gallery_btn_yes"),
    NO("gallery_btn_no");

    private String resourceName;

    private CartoonResource(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getName() {
        return this.resourceName;
    }
}
