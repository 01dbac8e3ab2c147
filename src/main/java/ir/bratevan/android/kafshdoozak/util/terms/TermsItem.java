/*
 * One line of terms text with its current vertical position. TermsTextList creates it and rewrites
 * y on each layout pass; the text never changes after construction.
 */
package ir.bratevan.android.kafshdoozak.util.terms;

class TermsItem {

    private float y;
    private String text;
    /**
     * The list that created this item.
     */
    final TermsTextList parent;

    TermsItem(TermsTextList parent, String text, float y) {
        this.parent = parent;
        this.text = text;
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String getText() {
        return text;
    }

}
