/*
 * Action names for analytics events, each paired with its text. A caller passes a constant to
 * trackEvent together with a ScreenLabel, an optional string and a number, as the gallery's dialog
 * and share callbacks do.
 */
package ir.bratevan.android.kafshdoozak.util.analytic;

/**
 * Events sent to analytics as the action of an event hit; the label is what is sent.
 */
public enum EventLabel {
    ABOUT_US("About Us"),
    AGE("Age"),
    AUTO_CORRECTION("Auto Correction"),
    BACK("Back"),
    BIRTHDAY("Birthday"),
    CANCEL("Cancel"),
    CAPTURE_IMAGE("Capture Image"),
    CARTOON_TOO_LONG("Cartoon Too Long"),
    CHEST("Chest"),
    CHOOSE_ACTOR("Choose Actor"),
    CHOOSE_SCENE("Choose Scene"),
    CLICK("Click"),
    CLICK_CARTOON("Click Cartoon"),
    CONTACT_US("Contact Us"),
    DAILY_REWARD("Daily Reward"),
    /**
     * The gallery's delete dialog sends this under ScreenLabel.EXTERNAL_EDIT, with "yes" or "no"
     * as the extra string to tell which button was tapped.
     */
    DELETE("Delete"),
    DIRECTOR_LINK("Director Link"),
    DIRECTOR_PACK("Director Pack"),
    DOWNLOAD("Download"),
    EMAIL_PASS("Email Pass"),
    EP_COMPLETE_SIGN_UP("Ep Complete Sign Up"),
    EP_EDIT("Ep Edit"),
    EP_EMAIL("Ep Email"),
    EP_RESEND_EMAIL("Ep Resend Email"),
    EP_SIGN_OUT("Ep Sign Out"),
    EP_SING_IN("Ep Sing In"),
    ERROR("Error"),
    EVENT("Event"),
    EVENT_SHARE_LINK("Event Share Link"),
    EVENT_TICKET("Event Ticket"),
    EXPORT_SHARE("Export Share"),
    EXPORT_TICKET("Export Ticket"),
    EXTERNAL_EDIT_CARTOON("External Edit Cartoon"),
    FORWARD("Forward"),
    GENDER("Gender"),
    GUIDE("Guide"),
    HIGH_QUALITY("High Quality"),
    LOW_QUALITY("Low Quality"),
    MORE("More"),
    MUSIC("Music"),
    NAME("Name"),
    NO("No"),
    NOT_ENOUGH("Not Enough"),
    OPEN_CARTOON("Open Cartoon"),
    PACKAGE("Package"),
    PURCHASE("Purchase"),
    RECOMMENDATION("Recommendation"),
    RECORD_ANIMATION("Record Animation"),
    RECORD_ANIMATION_DURATION("Record Animation Duration"),
    RENAME("Rename"),
    REQUESTED_MORE_CARTOON("Requested More Cartoon"),
    RETRIEVE("Retrieve"),
    SAVE("Save"),
    SELECT("Select"),
    SELECT_CARTOON("Select Cartoon"),
    SENT_CARTOON("Sent Cartoon"),
    SETTING("Setting"),
    /**
     * Tracked under ScreenLabel.GALLERY with a null extra string. It is sent only after the share
     * check succeeds and the share-select screen has been set.
     */
    SHARE_CARTOON_LINK("Share Cartoon Link"),
    SHOWCASE("Showcase"),
    SHOWCASE_EXPORT("Showcase Export"),
    SHOWCASE_LIKE("Showcase Like"),
    SHOWCASE_SEARCH("Showcase Search"),
    SHOWCASE_SHARE("Showcase Share"),
    SIGN("Sign"),
    SLIDER_EXTRA_WIDGET("Slider Extra Widget"),
    STAGE("Stage"),
    USER_UNVERIFIED_SPRITE("User Unverified Sprite"),
    VIEW_CARTOON("View Cartoon");

    /**
     * Fixed for each constant when the class loads. Changing the string changes what the reports
     * show, while renaming the constant does not.
     */
    private final String label;

    private EventLabel(String label) {
        this.label = label;
    }

    /**
     * The text that goes out for this action. It is the same on every call.
     */
    public String getLabel() {
        return label;
    }
}
