/*
 * Touch area button with a fixed, padded size that draws its text and, only while highlighted, a
 * rounded background. It records the y of its last drag event, so its owning showcase can compare
 * that with the release point to tell a tap from a scroll.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Paint;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.core.ScaleHelper;

public class ShowcaseButton extends TouchArea {

    private static final float PADDING_X = ScaleHelper.toPixels(10);
    private static final float PADDING_Y = ScaleHelper.toPixels(15);

    private static final float WIDTH = ScaleHelper.toPixels(100);
    private static final float HEIGHT = ScaleHelper.toPixels(45);

    private ImageShowcase owner;
    private float lastY;

    public ShowcaseButton(float x, float y, boolean visible, String text, Paint textPaint) {
        super(x, y, visible, text, textPaint);
        // The touch size is padding on both sides plus the content: 2*10 + 100 by 2*15 + 45, i.e.
        // 120 by 75 unscaled.
        setSize(PADDING_X * 2 + WIDTH, PADDING_Y * 2 + HEIGHT);
    }

    @Override
    public void updateBounds() {


        // The background is inset from the top-left by the padding and keeps the 100 by 45 content
        // size, so it sits inside the padded touch bounds.
        float left = x + PADDING_X;
        float right = left + ScaleHelper.toPixels(100);
        float top = y + PADDING_Y;
        float bottom = top + ScaleHelper.toPixels(45);

        getBackground().set(left, top, right, bottom);
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
        // Kept so getLastY reports the press y that ImageShowcase.updateDrag compares with the
        // release y.
        lastY = y;
    }

    public void setOwner(ImageShowcase showcase) {
        this.owner = showcase;
    }

    @Override
    public void draw(Canvas2 canvas2) {
        if (visible) {

            if (highlighted) {
                canvas2.drawRoundRect(background, bgPaint, cornerX, cornerY);
            }

            // Text is drawn relative to the background, so it follows updateBounds.
            canvas2.drawText(text,
                    background.left + ScaleHelper.toPixels(12),
                    background.top + ScaleHelper.toPixels(25),
                    paint);
        }
    }

    public float getLastY() {
        return lastY;
    }

    public ImageShowcase getOwner() {
        return owner;
    }
}
