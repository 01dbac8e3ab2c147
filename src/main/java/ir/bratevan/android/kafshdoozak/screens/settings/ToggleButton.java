/*
 * A two-state image button that keeps a flag and draws the on or off bitmap to match it, both
 * decoded from cache keys in load. The state changes through setOn or through a tap, and recycle
 * releases both bitmaps.
 */
package ir.bratevan.android.kafshdoozak.screens.settings;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class ToggleButton extends TouchableView implements Loadable {
    private boolean on;
    private Bitmap onBitmap;
    private Bitmap offBitmap;


    private CacheKey onImage;
    private CacheKey offImage;

    public ToggleButton(CacheKey onImage, CacheKey offImage, boolean on) {
        super();
        this.onImage = onImage;
        this.offImage = offImage;
        this.on = on;
    }

    @Override
    public void load(Renderer scene) {
        if (onBitmap == null) {
            onBitmap = BitmapDecoder.decodeScaled(onImage, scene);
            width = onBitmap.getWidth();
            height = onBitmap.getHeight();
        }
        if (offBitmap == null) {
            offBitmap = BitmapDecoder.decodeScaled(offImage, scene);
            // When both bitmaps are decoded in the same call, these values overwrite the size
            // taken from the on bitmap.
            width = offBitmap.getWidth();
            height = offBitmap.getHeight();
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (super.visible) {
            if (on)
                canvas.drawBitmap(onBitmap, x, y);
            else
                canvas.drawBitmap(offBitmap, x, y);
        }
    }


    public void setOn(boolean value) {
        on = value;
    }

    // every tap flips the state
    @Override
    public void onTap(boolean isPressed, float pX, float pY) {
        super.onTap(isPressed, pX, pY);
        // The flip ignores isPressed, so every call flips the state; SoundOptions calls it only on
        // a press.
        on = !on;
    }


    @Override
    public void recycle() {
        if (onBitmap != null) {
            onBitmap.recycle();
            onBitmap = null;
        }

        if (offBitmap != null) {
            offBitmap.recycle();
            offBitmap = null;
        }
    }

    @Override
    public boolean isRecycled() {
        // Missing either bitmap counts as recycled, and load then decodes only the missing one.
        return onBitmap == null || offBitmap == null;
    }
}
