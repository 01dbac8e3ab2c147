/*
 * The same screen as ShareCancelScreen, but it also shows the user cartoons control; the
 * ButtonStateManager handles the remaining visibility and the per-frame auto-hide.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.frameroid.sprite.Widget;
import java.util.Map;

public class UserShareScreen extends BaseScreen {
    private ButtonStateManager controller;

    protected UserShareScreen(Map<ControlKey, Widget> views, ButtonStateManager controller, boolean compact) {
        super(views, compact);
        this.controller = controller;
    }

    /**
     * Forwards each frame to the controller so that its 4000 ms auto-hide and finished-playback
     * rules keep running on this screen.
     */
    @Override
    public void update() {
        super.update();
        controller.update();
    }

    @Override
    protected void configure() {
        getView(ControlKey.CANCELER).setVisible(true);
        getView(ControlKey.SHARE_LINK).setVisible(true);
        // This call is the only difference from ShareCancelScreen's configure; the controller's
        // setEnabled that follows can still hide it if it holds this widget.
        getView(ControlKey.USER_CARTOONS).setVisible(true);
        controller.setEnabled(true);
    }
}
