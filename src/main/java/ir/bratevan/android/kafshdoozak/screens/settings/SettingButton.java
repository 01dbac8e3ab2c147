/*
 * Maps each settings-screen button or image to the string key the artwork cache resolves;
 * SettingScreen passes getKey() to skin.getArtwork, and each toggle takes one ON and one OFF
 * constant.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

enum SettingButton {
    BACK("setting_back"),
    ABOUT("setting_btn_about"),
    HOW("setting_btn_how"),
    LETTER("setting_btn_letter"),
    LOG_IN("setting_btn_login"),
    LOG_OUT("setting_btn_logout"),
    MUSIC_ON("setting_btn_music_on"),
    MUSIC_OFF("setting_btn_music_off"),
    NARR_ON("setting_btn_narr_on"),
    NARR_OFF("setting_btn_narr_off"),
    SOUND_ON("setting_btn_sound_on"),
    SOUND_OFF("setting_btn_sound_off"),
    SOUNDS_CONTAINER("setting_sounds_container"),
    RECOMMEND_GIFT("setting_btn_recommend_gift"),
    RECOMMEND("setting_btn_recommend"),
    RECOMMEND_CARD("recommend_postal_card"),
    PREVIOUS("setting_btn_back"),
    KNOB("setting_knob");
    private final String key;

    SettingButton(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
