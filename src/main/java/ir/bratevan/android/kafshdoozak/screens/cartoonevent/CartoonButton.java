/*
 * Maps each of the four cartoon screen buttons to the artwork key its widget is built from.
 */
package ir.bratevan.android.kafshdoozak.screens.cartoonevent;

enum CartoonButton {
  CONFIRM("create_btn_con"),
  BACKGROUND("background"),
  SHARE("gallery_select_cartoon_export"),
  SHARE_INVITER("select_cartoon_share_inviter");

  String key;

  CartoonButton(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
