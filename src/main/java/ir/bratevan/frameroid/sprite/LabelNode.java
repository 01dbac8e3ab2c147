/*
 * ToggleImage2 variant that draws a text string on top of whatever its superclass draws. The text
 * sits at the sprite position plus an offset set by setTextOffset. The offset is zero by default,
 * and the text follows every position change.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public class LabelNode extends ToggleImage2 {
    protected String text;
    protected Paint paint;
    protected float offsetX;
    protected float offsetY;

    public LabelNode(CacheKey deselectedSource, CacheKey onSelectedSource, String text, Paint paint,
                     boolean visible, Renderer renderer) {
        super(deselectedSource, onSelectedSource, visible, renderer);
        this.text = text;
        this.paint = paint;
    }

    public float getTextX() {
        return x + offsetX;
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Drawing the superclass first keeps the text above the image.
        super.draw(canvas);
        if (visible) {
            canvas.drawText(this.text, getTextX(), getTextY(), paint);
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
}
