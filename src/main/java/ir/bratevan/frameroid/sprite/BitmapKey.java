/*
 * A sprite whose width and height are fixed when it is built. Loading decodes the source once at
 * that size, with each dimension cut down to whole pixels.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Renderer;

public class BitmapKey extends BitmapSprite {


    public BitmapKey(CacheKey source, float w, float h) {
        super(source);
        width = w;
        height = h;
    }

    @Override
    public void load(Renderer renderer) {
        // Decoding is skipped when a bitmap is already held, so repeated loads reuse it.
        if (bitmap == null) {
            bitmap = BitmapDecoder.decodeSized(source, renderer, (int) width, (int) height);
        }
    }
}
