/*
 * A banner that slides down to a fixed shown height, stays for a set duration, then slides back
 * up, drawing a bitmap with text in the middle. All motion happens in draw. Each visible frame
 * moves y down by speed until it reaches shownY, and every moving frame restarts the hold timer,
 * so the duration counts from arrival. After the banner is hidden, draw keeps moving it up until
 * it passes hiddenY. A tap inside a fixed-width hit box, offset from the banner's left edge, hides
 * it early.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Bitmap;
import android.graphics.Paint;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public class SlideMessage extends TouchableView implements Loadable {
    private static final String TAG = SlideMessage.class.getName();
    private CacheKey source;
    private String text;
    private Paint paint;
    private float speed;
    private Bitmap bitmap = null;
    private long startTime;
    private long duration;
    private float hiddenY;
    private float shownY;
    private float hitLeft;
    private float hitTop;
    private float hitWidth;
    private float hitHeight;

    public SlideMessage(CacheKey source, String text, Paint paint) {
        this.source = source;
        this.text = text;
        this.paint = paint;
        // Defaults are 3 units per frame in pixels and a 2000 ms hold. The message starts hidden.
        speed = ScaleHelper.toPixels(3);
        duration = 2000;
        setVisible(false);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void onDrag(float x, float y) {

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void load(Renderer loader) {
        if (bitmap == null) {
            bitmap = BitmapDecoder.decodeScaled(source, loader);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // hiddenY puts the banner's bottom at the y held before load, and x centres it in a
            // width of 1000 units. The hit box is computed from these values once, so later moves
            // do not shift it.
            hiddenY = y - height;
            x = (ScaleHelper.toPixels(1000) - width) / 2;
            y = hiddenY;
            shownY = ScaleHelper.toPixels(-7);
            hitLeft = x + ScaleHelper.toPixels(527);
            hitTop = y;
            hitWidth = ScaleHelper.toPixels(70);
            hitHeight = height;
        }
    }

    @Override
    public void draw(Canvas2 graphics) {
        if (visible) {
            // With speed 3 and a start 30 above shownY, the banner arrives after 10 drawn frames.
            if (y < shownY) {
                y += speed;
                startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - startTime >= duration) {
                setVisible(false);
            }
            graphics.drawBitmap(bitmap, x, y);
            // Text is drawn at the bitmap's horizontal middle and 60% of the way down. Whether it
            // looks centred depends on the paint's alignment.
            graphics.drawText(text, x + width / 2, y + height * 6 / 10, paint);
        } else if (y >= hiddenY) {
            y -= speed;
            graphics.drawBitmap(bitmap, x, y);
            graphics.drawText(text, x + width / 2, y + height * 6 / 10, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);
        // A tap inside the hit box only clears visibility; the slide-out itself still happens
        // frame by frame in draw.
        if (x > hitLeft && x < hitLeft + hitWidth && y > hitTop && y < hitHeight + hitHeight)
            setVisible(false);
    }

    @Override
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            setVisible(false);
        }
        bitmap = null;
    }

    @Override
    public boolean isRecycled() {
        return bitmap == null;
    }

    /**
     * Restarts the hold, so a message already on screen stays for another full duration.
     */
    public void resetTimer() {
        startTime = System.currentTimeMillis();
    }
}
