/*
 * Key event carrying a single character: getCharCode returns it widened to an int, and the type is
 * always CODE.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.frameroid.ui.keyboard.CharEvent;
import ir.bratevan.frameroid.ui.keyboard.KeyType;

/**
 * Represents a character key.
 */
class CharKey implements CharEvent {

    final char code;

    CharKey(char code) {
        this.code = code;
    }

    @Override
    public int getCharCode() {
        return code;
    }

    @Override
    public KeyType getType() {
        return KeyType.CODE;
    }
}
