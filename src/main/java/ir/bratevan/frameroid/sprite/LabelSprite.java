/*
 * Sprite that draws its bitmap with a line of text at x and y plus a configurable offset.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

public class LabelSprite extends BitmapSprite {

    protected String text;
    /**
     * The reference is final, but the Paint itself is shared and mutable: getPaint hands out this
     * same instance, and ShadowLabel changes its text size through it.
     */
    protected final Paint paint;
    private float offsetX;
    private float offsetY;

    public LabelSprite(CacheKey source, String text, Paint paint) {
        super(source);
        this.text = text;
        this.paint = paint;
    }

    public float getTextX() {
        return x + offsetX;
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            // After the bitmap is recycled only the text is drawn, so the label keeps showing its
            // text.
            if (!isRecycled())
                canvas.drawBitmap(bitmap, x, y);
            canvas.drawText(this.text, getTextX(), getTextY(), this.paint);
        }
    }


    public void setText(String text) {
        this.text = text;
    }

    public void setTextOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public float getTextY() {
        return y + offsetY;
    }

    public String getText() {
        return text;
    }

    public Paint getPaint() {
        return paint;
    }

}
