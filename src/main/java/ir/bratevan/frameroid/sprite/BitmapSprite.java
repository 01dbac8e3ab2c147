/*
 * A touchable sprite that decodes one bitmap from its cache key only when needed, takes its width
 * and height from that bitmap, and draws it at its position while visible. load must run before
 * draw so a bitmap exists. recycle frees the bitmap and drops the reference, so isRecycled then
 * reports true and the next load decodes again. A source changed with setSource is only used after
 * a recycle, because load skips decoding while a bitmap is held.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public class BitmapSprite extends TouchableView implements Loadable {
    private static final String TAG = BitmapSprite.class.getName();
    protected Bitmap bitmap = null;
    protected CacheKey source;

    public BitmapSprite(CacheKey source) {
        this(source, false, false);
    }

    public BitmapSprite(CacheKey source, boolean clickable) {
        this(source, false, clickable);
    }

    /**
     * followed sets the inherited focused flag and clickable sets feedbackEnabled. The two shorter
     * constructors pass false for followed.
     */
    public BitmapSprite(CacheKey source, boolean followed, boolean clickable) {
        this.source = source;
        this.focused = followed;
        this.feedbackEnabled = clickable;
    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void load(Renderer loader) {
        // The null check makes repeated load calls cheap. The size comes from the decoded pixels,
        // so it replaces any size set earlier.
        if (bitmap == null) {
            bitmap = BitmapDecoder.decodeScaled(source, loader);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (visible) {
            canvas.drawBitmap(bitmap, x, y);
        }
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);
    }

    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }

        bitmap = null;
    }

    public void setSource(CacheKey source) {
        this.source = source;
    }

    @Override
    public boolean isRecycled() {
        return bitmap == null;
    }

    public CacheKey getSource() {
        return source;
    }
}
