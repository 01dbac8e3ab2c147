/*
 * Image sprite whose on and off state shows as opacity: on draws at full alpha 255, off at 100. A
 * tap flips the state only when it ends inside the sprite and toggleable is set, while setOn sets
 * the state directly.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

public class ToggleImage extends ImageSprite {
    private int offAlpha = 100;
    private boolean on = true;
    private boolean toggleable;

    public ToggleImage(CacheKey source) {
        super(source);
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            if (!isRecycled()) {
                // While pressed, the enlarged copy is drawn with the same alpha as the normal
                // image.
                if (scaled)
                    canvas.drawBitmapWithAlpha(bitmap2, x - shadowX / 2f, y - shadowY / 2f, getAlpha());
                else
                    canvas.drawBitmapWithAlpha(bitmap, x, y, getAlpha());
            }
        }
    }

    @Override
    public void onTap(boolean inside, float x, float y) {
        super.onTap(inside, x, y);
        if (inside) {
            if (toggleable)
                on = !on;
        }
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public int getAlpha() {
        return (on ? 255 : offAlpha);
    }
}
