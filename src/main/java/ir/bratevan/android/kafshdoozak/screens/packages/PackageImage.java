/*
 * Maps each package screen image to the artwork key string returned by getKey, which the screen
 * uses to look up its artwork.
 */
package ir.bratevan.android.kafshdoozak.screens.packages;

enum PackageImage {
    BACKGROUND("package_back"),
    BACK("package_btn_back"),
    DOWNLOAD("package_btn_download"),
    RETRIEVE("package_btn_retrieve"),
    DEFAULT_STICKER("sticker_empty"),
    LOADING_FIX("wait_loading_fix");

    private final String key;

    PackageImage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
