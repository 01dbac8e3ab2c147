/*
 * Each constant pairs a piece of the retrieval screen with the artwork label that RetrieveScreen
 * passes to the artwork lookup to load its image.
 */
package ir.bratevan.android.kafshdoozak.screens.retrieve;

enum RetrieveElement {
    BACKGROUND("retrieve_back"),
    HINT("retrieve_hint_E"),
    LABLE("retrieve_lable"),
    DONE("retrieve_done"),
    TEXTBOX("textbox_long"),
    BACK("btn_back"),
    NOTIF_BOX("notify_error");

    private final String label;

    RetrieveElement(String label) {
        this.label = label;
    }



    public String getLabel() {
        return label;
    }

}
