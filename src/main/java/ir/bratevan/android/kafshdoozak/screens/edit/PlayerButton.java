/*
 * Maps each player-screen control to the artwork resource name that PlayerScreen passes to the
 * artwork cache to build its sprite. Several constants name artwork that is not a button, such as
 * the footer, notice box, edit window and knob.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

enum PlayerButton {
    BACK("player_btn_back"),
    DELETE("player_btn_delete"),
    RENAME("player_btn_rename"),
    NO_DELETE("player_btn_no"),
    YES_DELETE("player_btn_yes"),
    WINDOW("player_edit_win"),
    DONE("player_btn_done"),
    NOTIF_BOX("notify_error"),
    PLAY("player_btn_play"),
    PAUSE("player_btn_pause"),
    KNOB("player_btn_knob"),
    FOOTER("player_footer"),
    EXPORT("showcase_player_btn_export"),
    EDIT("player_btn_setting"),
    EDIT_BACK("btn_back"),
    SHARE_LINK("player_btn_share_cartoon_link"),
    EXPORT_GUIDE("player_export_guide");

    private final String resourceName;

    PlayerButton(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
