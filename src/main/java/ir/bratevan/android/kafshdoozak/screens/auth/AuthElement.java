/*
 * Ties each sign-up choice screen element to the artwork resource name that is looked up when its
 * sprite is built.
 */
package ir.bratevan.android.kafshdoozak.screens.auth;

enum AuthElement {
    BACK("auth1_back1"), GIFT("auth1_gift"), YES("auth1_btn_yes"), ALREADY("auth1_btn_already"), NO("auth1_btn_no"), LABLE("auth1_lable");

    private final String resName;

    private AuthElement(String resName) {
        this.resName = resName;
    }

    public String getResName() {
        return resName;
    }
}
