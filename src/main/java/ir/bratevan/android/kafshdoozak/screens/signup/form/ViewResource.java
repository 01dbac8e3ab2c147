/*
 * Maps each artwork the email form uses to the name it is looked up by in the artwork cache.
 */
package ir.bratevan.android.kafshdoozak.screens.signup.form;

enum ViewResource {
    BACKGROUND("email_back"),
    TEXTBOX("textbox_long"),
    DONE("email_done"),
    PROGRESS("signup_progress_4"),
    BACK("btn_back"),
    NOTIF_BOX("notify_error");

    private final String resourceName;

    ViewResource(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getName() {
        return resourceName;
    }
}
