/*
 * Snapping slider used as the settings screen's scrolling panel; the constructor passes the
 * caller's geometry and flags through and fixes the last three base arguments.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.widget.slider.SnappingSlider;

public class SettingPanel<T extends Loadable> extends SnappingSlider<T> {
    public SettingPanel(float x, float y, float width, float height, float halfExtent, float crossExtent, Renderer scene,
                        boolean horizontal, boolean cyclic, float verticalOffset) {
        super(x, y, width, height, halfExtent, crossExtent, scene, horizontal, cyclic, verticalOffset, 0.0F, 7.0F, true);
    }

    /**
     * The empty body replaces whatever the base slider draws in this step.
     */
    @Override
    protected void drawFrame(Canvas2 canvas) {
    }
}
