package ir.bratevan.android.kafshdoozak.screens.search;

/**
 * A Search Element identifies each UI component displayed on the search screen by the label
 * of its artwork.
 * <p/>
 * For instance a text box in search screen is identified by TEXT_BOX element and its label
 * will be "textbox".
 *
 */
enum SearchElement {

    /**
     * BACK uses the same "btn_back" artwork label as the retrieve screen's back button.
     */
    BACK("btn_back"), BACKGROUND("background"), TEXT_BOX("textbox"),
    DONE("search_btn_search");
    String label;

    SearchElement(String label) {
        this.label = label;
    }


    public String getLabel() {
        return label;
    }

}
