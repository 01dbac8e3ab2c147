/*
 * Names the screens that analytics event hits are filed under. Each constant holds the text that
 * getLabel returns for that category.
 */
package ir.bratevan.android.kafshdoozak.util.analytic;

/**
 * Screens sent to analytics as the category of an event hit; the label is what is sent.
 */
public enum ScreenLabel {
    ANIMATION_SAVE_WIN("Animation Save Win"),
    BIRTHDAY("Birthday"),
    CHEST("Chest"),
    COIN_SPENT("Coin Spent"),
    DEVELOPER("Developer"),
    EDIT_PROFILE("Edit Profile"),
    ENTER_COIN("Enter Coin"),
    ERROR("Error"),
    EVENT("Event"),
    EXPORT("Export"),
    /**
     * Category of the delete-confirmation events raised from the gallery's rename and delete
     * dialog.
     */
    EXTERNAL_EDIT("External Edit"),
    FEATURES("Features"),
    /**
     * Category of the share-link event that the gallery's share check records on success.
     */
    GALLERY("Gallery"),
    GET_COIN("Get Coin"),
    INCOMPLETE_EXPORT("Incomplete Export"),
    INTERNAL_EDIT("Internal Edit"),
    LANPG("Lanpg"),
    NO_EMAIL_SIGN_UP("No Email Sign Up"),
    PACK_DETAILS("Pack Details"),
    SETTING("Setting"),
    SHARE("Share"),
    SHOWCASE("Showcase"),
    SIGN_IN("Sign In"),
    SIGN_UP("Sign Up"),
    STAGE("Stage");

    private final String label;

    private ScreenLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
