/*
 * Holds two decodings of one source: bitmap at the given size and bitmap2 enlarged by shadowX and
 * shadowY. Each is decoded only while it is still null.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Renderer;

public class ScaledBitmapKey extends ImageSprite {

    public ScaledBitmapKey(CacheKey source, float w, float h) {
        super(source);
        width = w;
        height = h;
        // With autoSize on, load sets the shadow to one eighth of each dimension before decoding
        // bitmap2.
        this.autoSize = true;
    }

    @Override
    public void load(Renderer renderer) {
        if (bitmap == null) {
            bitmap = BitmapDecoder.decodeSized(source, renderer, (int) width, (int) height);
        }
        if (bitmap2 == null) {
            // For example, width 80 and height 40 give shadowX 10 and shadowY 5, so bitmap2 is
            // decoded at 90 by 45.
            if (autoSize) {
                shadowY = height / 8;
                shadowX = width / 8;
            }
            bitmap2 = BitmapDecoder.decodeSized(source, renderer, (int) (width + shadowX), (int) (height + shadowY));
        }
    }


}
