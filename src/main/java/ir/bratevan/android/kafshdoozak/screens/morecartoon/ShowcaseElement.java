/*
 * Lists the showcase screen's visual elements, each tied to a fixed string key that getKey
 * returns.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

enum ShowcaseElement {

    BACK("btn_back"),
    FRAME("showcase_frame"),
    LOADING_GIF("event_loading"),
    LOADING_FRAME("showcase_loading_frame"),
    ADMIN_MARK("showcase_admin_mark");

    String key;

    ShowcaseElement(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
