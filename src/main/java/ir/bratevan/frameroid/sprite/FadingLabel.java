/*
 * Label whose background bitmap and text share one alpha value: setAlpha stores it for
 * drawBitmapWithAlpha and also applies it to the text paint.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;

public class FadingLabel extends LabelSprite {
    /**
     * Stays 0 until setAlpha is called.
     */
    protected int alpha;

    public FadingLabel(CacheKey source, String text, Paint paint) {
        super(source, text, paint);
    }

    public void setAlpha(int n) {
        alpha = n;
        paint.setAlpha(n);
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            if (!isRecycled())
                canvas.drawBitmapWithAlpha(bitmap, x, y, alpha);
            canvas.drawText(this.getText(), getTextX(), getTextY(), this.paint);
        }

    }

}
