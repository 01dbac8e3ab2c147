/*
 * Touchable widget that draws a front bitmap at its position and a second bitmap rotated beside
 * it, turning by 10 more on each frame. load decodes both bitmaps from their cache keys and
 * recycle frees them. The widget counts as recycled whenever either bitmap is null. So load
 * decodes only in that state, and draw paints only when both bitmaps exist.
 */
package ir.bratevan.android.kafshdoozak.screens.redeem;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class RotatingBitmapEffect extends TouchableView implements Loadable {
    private float rotation = 0;
    Bitmap frontBitmap, backBitmap;
    CacheKey frontSprite, backSprite;

    public RotatingBitmapEffect(CacheKey frontSprite, CacheKey backSprite) {
        this.frontSprite = frontSprite;
        this.backSprite = backSprite;
    }

    @Override
    public void load(Renderer renderer) {
        if (this.isRecycled()) {
            // width and height must be set before load. If toPixels(20) gives 20, a 100 by 80
            // widget asks for a 120 by 100 front bitmap.
            this.frontBitmap = BitmapDecoder.decodeSized(frontSprite, renderer,
                    (int) (width + ScaleHelper.toPixels(20)),
                    (int) (height + ScaleHelper.toPixels(20)));
            this.backBitmap = BitmapDecoder.decodeSized(backSprite, renderer,
                    (int) ScaleHelper.toPixels(45), (int) ScaleHelper.toPixels(42));
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        if (!this.isRecycled()) {
            canvas.drawBitmap(frontBitmap, x, y);
            // The back bitmap turns a little further on every frame
            rotation += 10;
            // The back bitmap sits 65 scaled pixels right of and below the widget's corner.
            canvas.drawBitmapRotated(backBitmap, this.x + ScaleHelper.toPixels(65), this.y + ScaleHelper.toPixels(65) , rotation);
        }
    }

    @Override
    public void recycle() {
        if (!this.isRecycled()) {
            // Both bitmaps are non-null here, because isRecycled is false only when both are set.
            frontBitmap.recycle();
            backBitmap.recycle();
            this.frontBitmap = null;
            this.backBitmap = null;
        }

    }


    @Override
    public boolean isRecycled() {
        return !(frontBitmap != null && backBitmap != null);
    }
}
