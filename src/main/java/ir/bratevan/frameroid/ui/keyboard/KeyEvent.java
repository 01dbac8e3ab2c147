/*
 * Anything a keyboard key produces, identified by a KeyType that decides how it is handled.
 */
package ir.bratevan.frameroid.ui.keyboard;

public interface KeyEvent {

    KeyType getType();
}
