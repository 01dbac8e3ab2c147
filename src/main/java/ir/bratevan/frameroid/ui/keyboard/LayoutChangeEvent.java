/*
 * A CHANGE_LAYOUT key event carrying the layout to switch to.
 */
package ir.bratevan.frameroid.ui.keyboard;

public class LayoutChangeEvent extends SimpleKeyEvent {

    public final KeyboardLayout layout;

    public LayoutChangeEvent(KeyboardLayout layout){
        super(KeyType.CHANGE_LAYOUT);
        this.layout = layout;
    }
}
