/*
 * Draws an image whose alpha value swings between minus and plus the amplitude by one step on each
 * drawn frame, and passes that value to the rotated draw call. A scaled, plain sprite is drawn
 * unrotated from bitmap2, and for that sprite alpha is left unchanged.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

/**
 * Image that oscillates over ALPHA parameter
 */
public class OscillatingSprite extends AlphaImage {

    protected boolean movingForward;
    protected float amplitude, step;


    /**
     * Because movingForward starts false, the first swing heads toward the negative bound.
     */
    public OscillatingSprite(CacheKey key, float oscillateEach, float oscillationStep) {
        super(key, 0);
        this.amplitude = oscillateEach;
        this.step = oscillationStep;
    }

    /**
     * Starting at 0 with amplitude 10 and step 4, alpha runs 0, -4, -8, -12, then turns back to
     * -8, -4 and so on. So it can pass a bound by up to one step before turning.
     */
    private void oscillate() {
        if (movingForward) {
            if (alpha < amplitude) {
                alpha += step;
            } else {
                movingForward = false;
                alpha -= step;
            }
        } else {
            if (alpha > -amplitude) {
                alpha -= step;
            } else {
                movingForward = true;
                alpha += step;
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (isVisible()) {
            if (scaled) {
                if (plain) {
                    // Subtracting half of shadowX and shadowY places the enlarged bitmap2 so its
                    // extra size is split evenly around x and y.
                    canvas.drawBitmap(bitmap2, x - shadowX / 2, y - shadowY / 2);
                } else {
                    oscillate();
                    canvas.drawBitmapRotated(bitmap2, x - shadowX / 2, y - shadowY / 2, alpha);
                }
            } else {
                oscillate();
                canvas.drawBitmapRotated(bitmap, x, y, alpha);
            }
        }
    }
}
