/*
 * Decodes an image from the renderer's storage for a cache key and returns a resized copy, scaled
 * either by the display density or to an exact size. Both paths go through decodeAndClose, which
 * always closes the input stream, and both recycle the full-size decode once a separate scaled
 * bitmap exists.
 */
package ir.bratevan.frameroid.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Renderer;

public class BitmapDecoder {


    public static Bitmap decodeScaled(CacheKey key, Renderer renderer) {
        Bitmap original = decodeAndClose(renderer.getStorage().openInput(key));
        double density = renderer.getGeometry().getDensity();
        // Sizes truncate toward zero, so at density 1.5 a 101x40 image becomes 151x60.
        Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * density),
                (int) (original.getHeight() * density), true);
        // createScaledBitmap can return the same object when the size is unchanged, and recycling
        // it then would destroy the result.
        if (scaled != original)
            original.recycle();
        return scaled;
    }

    public static Bitmap decodeSized(CacheKey key, Renderer renderer, int w, int h) {
        Bitmap original = decodeAndClose(renderer.getStorage().openInput(key));
        Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (w), (int) (h), true);
        if (original != scaled)
            original.recycle();
        return scaled;
    }

    private static Bitmap decodeAndClose(InputStream in) {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
