/*
 * Maps each login screen element to the artwork resource name that the screen uses to look up that
 * element's image.
 */
package ir.bratevan.android.kafshdoozak.screens.login;

enum LoginElement {
  BACKGROUND("login_back"),
  FORGOT("login_btn_for"),
  HINT_EMAIL("login_hint_E"),
  HINT_PASS("login_hint_P"),
  TEXTBOX("textbox_long"),
  DONE("login_done"),
  BACK("btn_back"),
  NOTIF_BOX("notify_error");

  private final String resourceName;

  LoginElement(String resourceName) {
    this.resourceName = resourceName;
  }

  public String getResourceName() {
    return resourceName;
  }
}
