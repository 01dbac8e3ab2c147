/*
 * A player screen that shows the canceler and share link and then hands the rest of the controls'
 * visibility, and the per-frame auto-hide, to the shared ButtonStateManager.
 */
package ir.bratevan.android.kafshdoozak.screens.player;

import ir.bratevan.frameroid.sprite.Widget;
import java.util.Map;

public class ShareCancelScreen extends BaseScreen {
    private ButtonStateManager controller;

    protected ShareCancelScreen(Map<ControlKey, Widget> views, ButtonStateManager controller, boolean compact) {
        super(views, compact);
        this.controller = controller;
    }

    /**
     * Applies the controller's timeout and finished-playback rules once more, each frame.
     */
    @Override
    public void update() {
        super.update();
        controller.update();
    }

    @Override
    protected void configure() {
        // These are shown before controller.setEnabled(true) recomputes visibility, so if the
        // controller also holds these widgets, its rules decide their final visibility.
        getView(ControlKey.CANCELER).setVisible(true);
        getView(ControlKey.SHARE_LINK).setVisible(true);
        controller.setEnabled(true);
    }
}
