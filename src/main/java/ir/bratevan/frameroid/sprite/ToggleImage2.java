/*
 * An image with two sources that it switches between. selectSource records the state, points
 * source at the chosen key, frees the current image and loads the new one with the renderer given
 * at construction. With toggleOnTouch set, taps flip the state.
 */
package ir.bratevan.frameroid.sprite;

import android.util.Log;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Renderer;

public class ToggleImage2 extends ImageSprite {
    private static final String TAG4 = ToggleImage2.class.getName();
    protected boolean toggleOnTouch;
    protected boolean on;
    protected Renderer loader;
    protected CacheKey onSource;
    protected CacheKey offSource;

    public ToggleImage2(CacheKey onSource,
                        CacheKey offSource,
                        boolean on, Renderer loader) {
        super(on ? onSource : offSource);
        this.onSource = onSource;
        this.offSource = offSource;
        this.on = on;
        this.loader = loader;
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);

        // down is not checked, so both the press and the release of a tap flip the state.
        if (toggleOnTouch) {
            selectSource(!on);
        }
    }

    public void selectSource(boolean on) {
        this.on = on;
        source = this.on ? onSource : offSource;

        // The image is recycled first so the following load starts from an empty state. Any
        // exception from load is logged and not rethrown, which can leave the sprite without an
        // image.
        this.recycle();
        try {
            this.load(loader);
        } catch (Exception e) {
            Log.e(TAG4, e.getMessage() + "error in initializing the image", e);
        }


    }
}
