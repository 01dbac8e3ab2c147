/*
 * Callers read a view name through getLabel. Renaming a constant leaves the sent text as it is,
 * while editing a label string changes it.
 */
package ir.bratevan.android.kafshdoozak.util.analytic;

/**
 * Names of the app views sent to analytics; the label is what is sent.
 */
public enum ActionLabel {
    BIRTHDAY("Birthday"),
    CHEST("Chest"),
    COIN("Coin"),
    EDIT_USER("Edit User"),
    EMAIL("Email"),
    EVENT("Event"),
    EXPORT("Export"),
    GALLERY("Gallery"),
    GENDER("Gender"),
    LANPG("Lanpg"),
    LOG_IN("Log In"),
    MORE_CARTOON("More Cartoon"),
    NAME("Name"),
    NOTIFY("Notify"),
    PACK_DETAILS("Pack Details"),
    PLAYER("Player"),
    POPULAR("Popular"),
    REDEEM("Redeem"),
    RETRIEVE("Retrieve"),
    SEARCH("Search"),
    SELECT_CARTOON("Select Cartoon"),
    SETTING("Setting"),
    SHOWCASE("Showcase"),
    SHOWCASE_PLAYER("Showcase Player"),
    STAGE("Stage");

    /**
     * Set once by the private constructor for each constant. Every constant listed passes a
     * non-null literal.
     */
    private final String label;

    private ActionLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
