/*
 * Image sprite that swaps to a larger copy of its image while pressed. load decodes that copy
 * once, sized by the shadow margins. onDrag switches draw to the copy and onTap switches back.
 * recycle frees the copy, so the next load decodes it again.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;

public class ImageSprite extends BitmapSprite {
    protected Bitmap bitmap2 = null;
    protected boolean scaled;
    protected float shadowY;
    protected float shadowX;
    protected boolean autoSize = true;


    public ImageSprite(CacheKey source) {
        super(source);
        feedbackEnabled = true;
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
        scaled = true;
    }

    @Override
    public void load(Renderer renderer) {
        super.load(renderer);
        if (bitmap2 == null) {
            if (autoSize) {
                // With autoSize, each margin is an eighth of the size, so an 80x40 sprite gets
                // shadowX 10, shadowY 5 and a 90x45 copy.
                shadowY = height / 8;
                shadowX = width / 8;
            }
            bitmap2 = BitmapDecoder.decodeSized(source, renderer, (int) (width + shadowX), (int) (height + shadowY));
        }

    }

    @Override
    public void draw(Canvas2 canvas) {
        if (isVisible()) {
            if (scaled)
                canvas.drawBitmap(bitmap2, x - shadowX / 2f, y - shadowY / 2f);
            else
                canvas.drawBitmap(bitmap, x, y);
        }
    }


    @Override
    public void onTap(boolean inside, float x, float y) {
        super.onTap(inside, x, y);
        scaled = false;
    }

    @Override
    public void recycle() {
        super.recycle();
        if (bitmap2 != null)
            bitmap2.recycle();
        bitmap2 = null;
    }

    public float getShadowX() {
        return shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }
}
