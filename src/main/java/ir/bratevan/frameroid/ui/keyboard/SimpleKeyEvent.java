/*
 * A key event holding only its fixed KeyType, suited to keys with no extra data; LayoutChangeEvent
 * extends it.
 */
package ir.bratevan.frameroid.ui.keyboard;

public class SimpleKeyEvent implements KeyEvent {

    private final KeyType type;

    public SimpleKeyEvent(KeyType type) {
        this.type = type;
    }

    @Override
    public KeyType getType() {
        return type;
    }
}
