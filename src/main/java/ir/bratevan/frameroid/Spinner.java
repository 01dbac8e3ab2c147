/*
 * A bitmap sprite that can draw a thin bar across its lower part while spinning is set. layout
 * derives the bar from the sprite's x, y, width and height. draw paints the bitmap first, then the
 * bar only when the sprite is visible and spinning.
 */
package ir.bratevan.frameroid;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.sprite.BitmapSprite;

public class Spinner extends BitmapSprite {

    private int color = -0x2d7477;
    private boolean spinning = false;
    private float arcX;
    private float arcY;
    private float arcSize;
    private float strokeWidth;

    public Spinner(CacheKey cacheKey) {
        super(cacheKey, true);
    }

    public Spinner(CacheKey cacheKey, float arcX, float arcY, float arcSize, float strokeWidth) {
        super(cacheKey);
        this.arcX = arcX;
        this.arcY = arcY;
        this.arcSize = arcSize;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Must run after position and size are set. Example: x=0, y=0, width=80, height=66 gives arcX
     * 10, arcY 66+3-22=47 and arcSize 60, so the bar spans the middle three quarters of the width.
     */
    public void layout() {
        arcX = x + width / 8.0F;
        arcY = y + height + height / 22.0F - height / 3.0F;
        arcSize = width - width * 2.0F / 8.0F;
        strokeWidth = ScaleHelper.toPixels(2.0F);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        if (!isVisible() || !spinning) return;
        canvas.drawRect(arcX, arcY, arcSize, strokeWidth, color);
    }

    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }

    public boolean isSpinning() {
        return spinning;
    }
}
