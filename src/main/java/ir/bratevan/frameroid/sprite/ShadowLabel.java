/*
 * Label that looks pressed while held: onDrag enlarges the text and switches draw to a bigger
 * background bitmap, and onTap undoes both. load decodes the background copy once, with the same
 * eighth-of-size margins as ImageSprite, and recycle frees it.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Bitmap;
import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;

public class ShadowLabel extends LabelSprite {
    protected float textStep;

    protected Bitmap bitmap3 = null;
    protected boolean pressed;
    protected float shadowY;
    protected float shadowX;
    protected boolean autoShadow;

    public ShadowLabel(CacheKey source, String text, Paint paint) {
        super(source, text, paint);
        // The step is fixed from the paint's size at construction. A 32 px paint gives a step of
        // 4, so each press takes the text to 36 and each release brings it back to 32.
        this.textStep = paint.getTextSize() / 8;
        autoShadow = true;
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
        pressed = true;
        // This changes the Paint that was passed in. The size returns to its starting value only
        // if every onDrag is matched by one onTap, and TouchDispatcher makes that pairing for each
        // pointer.
        getPaint().setTextSize(getPaint().getTextSize() + textStep);
    }

    @Override
    public void load(Renderer renderer) {
        super.load(renderer);
        if (bitmap3 == null) {
            if (autoShadow) {
                shadowY = height / 8;
                shadowX = width / 8;
            }
            bitmap3 = BitmapDecoder.decodeSized(source, renderer, (int) (width + shadowX), (int) (height + shadowY));
        }

    }

    @Override
    public void draw(Canvas2 canvas) {

        if (isVisible()) {
            if (pressed) {
                canvas.drawBitmap(bitmap3, x - shadowX / 2f, y - shadowY / 2f);
                // The text is nudged up and to the left by an eighth of the step, which is 0.5 for
                // a 4 px step.
                canvas.drawText(this.text, getTextX() - textStep / 8, getTextY() - textStep / 8, this.paint);
            } else {
                canvas.drawBitmap(bitmap, x, y);
                canvas.drawText(this.text, getTextX(), getTextY(), this.paint);
            }
        }

    }

    @Override
    public void onTap(boolean inside, float x, float y) {
        super.onTap(inside, x, y);
        pressed = false;
        getPaint().setTextSize(getPaint().getTextSize() - textStep);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (bitmap3 != null)
            bitmap3.recycle();
        bitmap3 = null;
    }
}
