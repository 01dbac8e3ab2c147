/*
 * Callbacks raised when the done key is pressed or a key asks for another layout.
 */
package ir.bratevan.frameroid.ui.keyboard;

public interface KeyboardListener {

    void onDone();

    void onLayoutChanged(KeyboardLayout layout);
}
