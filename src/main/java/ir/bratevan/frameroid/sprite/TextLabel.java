/*
 * A Spinner-based label that holds its text in a StringBuffer. When the buffer is empty and the
 * label is visible, it draws a placeholder at its position plus an offset. The buffer is kept by
 * reference, so edits made through it elsewhere show on the next draw.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;

import ir.bratevan.frameroid.Spinner;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

public class TextLabel extends Spinner {
    protected String placeholder;
    protected StringBuffer text;
    private float offsetX;
    private float offsetY;
    protected Paint paint;

    public TextLabel(CacheKey source, StringBuffer text, String placeholder, Paint paint) {
        super(source);
        this.text = text;
        this.placeholder = placeholder;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas2 graphics) {
        super.draw(graphics);

        if (text.length() == 0 && visible) {
            graphics.drawText(placeholder, getTextX(), getTextY(), paint);
        }
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setText(StringBuffer text) {
        this.text = text;
    }

    public void setOffset(float x, float y) {
        // Offsets are relative to the label's position, so getTextX and getTextY follow any move.
        offsetX = x;
        offsetY = y;
    }

    public StringBuffer getText() {
        return text;
    }

    public float getTextX() {
        return x + offsetX;
    }

    public float getTextY() {
        return y + offsetY;
    }
}
