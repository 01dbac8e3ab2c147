package ir.bratevan.android.kafshdoozak.screens.redeem;

/**
 * An entry in {@link RedeemScreenBase}'s elements object.
 */
public enum ElementSlot {
    /** A back button */
    BACK,
    /** The redeem screen background */
    BACKGROUND,
    /**
     * Both screens make this visible, but neither draw method shown here draws it.
     */
    CANCELER,
    /** A confirm button */
    CONFIRM,
    /** A help button */
    HELP,
    /** Toggleable text box */
    TEXT_BOX,
    /** Redeem reward description */
    REWARD_DESC,
    GIFT_CLOSED,
    GIFT_OPEN,
    /** Virtual keyboard */
    KEYBOARD,
    COIN_CONTAINER,
    REWARD_SLIDER,
    CONSUME,

    /**
     * String description for packs coin.
     */
    PACKS_COIN_DESC,

    /**
     * Visual feedback for packs coin.
     */
    PACKS_COIN,

}
