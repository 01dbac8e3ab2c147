/*
 * Base for the app's on-screen keyboards: each subclass supplies a cache key for its background
 * image and its key areas, and this class owns the decoded bitmap. The image is decoded on
 * activation, drawn at the inherited x and y while it is held, and recycled on deactivation.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.ui.keyboard.KeyboardGroup;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;


public abstract class BaseKeyboard extends KeyboardGroup {
    private static final String TAG3 = BaseKeyboard.class.getName();

    private Bitmap bitmap = null;
    /**
     * Built once in the constructor and reused on every activation, so only the bitmap is rebuilt.
     */
    private CacheKey imageSource;

    protected AppSession host;

    public BaseKeyboard(KeyboardLayout layout,AppSession host) {
        super(layout, host.context.getStorage());
        this.host = host;
        // Calls a subclass override before that subclass's own field initializers run, so
        // createImageSource may use host, set just above, but no subclass fields.
        imageSource = createImageSource();
    }

    protected abstract CacheKey createImageSource();

    @Override
    public void draw(Canvas2 canvas) {
        if(bitmap != null) {
            canvas.drawBitmap(bitmap, x, y);
        }
    }

    @Override
    public boolean isRecycled() {
        return bitmap == null;
    }

    /**
     * Decodes only when no bitmap is held. On a failure the error is logged and bitmap stays
     * null, so nothing is drawn and the next activation tries again.
     */
    @Override
    protected void onActivate() {
        try {
            if(bitmap == null) bitmap = BitmapDecoder.decodeScaled(imageSource, host.context);
        } catch (Exception e) {
            Log.e(TAG3, "Could not load keyboard image", e);
        }
    }

    @Override
    protected void onDeactivate() {
        if(bitmap != null) {
            // Recycling frees the pixel memory. Clearing the reference afterwards lets isRecycled
            // report true and the next onActivate decode again.
            bitmap.recycle();
            bitmap = null;
        }
    }
}
