package ir.bratevan.android.kafshdoozak.util.terms;

/**
 * Image keys of the terms window and its buttons.
 */
enum TermsButton {
    WINDOW("terms_window"),
    AGREE("btn_agree"),
    DISAGREE("auth1_btn_no");

    String text;

    TermsButton(String text) {this.text = text;}

    public String getText() {return text;}
}
