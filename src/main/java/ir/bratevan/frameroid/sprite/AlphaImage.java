/*
 * Image sprite that draws through drawBitmapRotated, passing the value given to the constructor,
 * held in alpha, as the last argument.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

public class AlphaImage extends ImageSprite {
    protected float alpha;

    public AlphaImage(CacheKey s, float degrees) {
        super(s);
        this.alpha = degrees;
    }

    protected boolean plain;

    @Override
    public void draw(Canvas2 canvas) {
        if (isVisible()) {
            if (scaled) {
                // plain matters only in the pressed state, where it drops the rotation for the
                // enlarged bitmap; the unpressed branch always draws rotated.
                if (plain) {
                    canvas.drawBitmap(bitmap2, x - shadowX / 2f, y - shadowY / 2f);
                } else {
                    canvas.drawBitmapRotated(bitmap2, x - shadowX / 2f, y - shadowY / 2f, this.alpha);
                }
            } else
                canvas.drawBitmapRotated(bitmap, x, y, this.alpha);
        }
    }

}
