/*
 * A key event that also carries a character code, used for CODE keys.
 */
package ir.bratevan.frameroid.ui.keyboard;

public interface CharEvent extends KeyEvent {

    int getCharCode();

}
