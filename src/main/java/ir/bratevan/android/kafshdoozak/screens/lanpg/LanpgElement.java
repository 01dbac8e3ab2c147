/*
 * Pairs each main-screen part with the resource name for its image; the name is fixed per constant
 * and read through getResourceName.
 */
package ir.bratevan.android.kafshdoozak.screens.lanpg;

enum LanpgElement {
    BACK("lanpg_back"),
    CARTOON("lanpg_newc"),
    CHEST("lanpg_ganj"),
    FOOTER("lanpg_footer"),
    SHOWCASE("lanpg_gallery"),
    SETTING("lanpg_sett"),
    CONFIRM("btn_done"),
    TAPSELL("lanpg_daily_reward_tapsell"),
    REWARD_GUIDE("lanpg_daily_reward_tapsell_guide"),
    REWARD_WINDOW("lanpg_daily_reward_win"),
    DAILY_REWARD_ENABLED("lanpg_daily_reward_enabled"),
    DAILY_REWARD_DISABLED("lanpg_daily_reward_disabled"),
    NEW_PACK_TAG("lanpg_new_packs_tag"),
    MESSAGE_WIN("lanpg_message_win"),
    INBOX("lanpg_inbox"),
    RECOMMEND("lanpg_btn_recommend"),
    EVENT("lanpg_event");

    private final String resourceName;

    LanpgElement(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Returns the string given in the constant's declaration; it is final and never changes after
     * construction.
     */
    public String getResourceName()
    {
        return resourceName;
    }
}
