/*
 * Text label with a rounded background that appears only while pressed: onDrag sets highlighted
 * and onTap clears it. The size and the background rectangle are measured from the text once, in
 * the constructor, so setText changes only the drawn string.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import ir.bratevan.frameroid.render.Canvas2;

public class Tooltip extends DashedBorder {
    protected String text;
    protected Paint paint;
    protected Paint bgPaint;
    protected RectF background;
    protected boolean highlighted;
    protected float cornerX;
    protected float cornerY;

    public Tooltip(float x, float y, boolean visible, String text, Paint paint) {
        super(x, y, 0, 0, visible);
        feedbackEnabled = true;
        this.text = text;
        Rect bounds = new Rect();
        this.paint = paint;
        bgPaint = new Paint();
        bgPaint.setColor(0x44736F6E);
        bgPaint.setAntiAlias(true);
        // The measured text bounds set the widget size, and that width and height drive every
        // margin below.
        paint.getTextBounds(text, 0, text.length(), bounds);
        setSize(bounds.width(), bounds.height());
        // For a 60x20 text at x, y, the box spans x-10 to x+75 and y-20 to y+14, with corner
        // values 48 and 60.
        float left = this.x - getWidth() / 6.0f;
        float right = this.x + getWidth() + getWidth() / 4.0f;
        float top = this.y - getHeight();
        float bottom = this.y + getHeight() / 2.0f + getHeight() / 5.0f;
        background = new RectF(left, top, right, bottom);
        cornerX = getWidth() * 0.8f;
        cornerY = getHeight() * 3.0f;
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
        highlighted = true;
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            if (highlighted)
                canvas.drawRoundRect(background, bgPaint, cornerX, cornerY);
            canvas.drawText(text, x, y, paint);
        }
    }


    public void setText(String text) {
        this.text = text;
    }


    @Override
    public void onTap(boolean inside, float x, float y) {
        super.onTap(inside, x, y);
        highlighted = false;
    }

    public RectF getBackground() {
        return background;
    }

    public String getText() {
        return text;
    }

}
