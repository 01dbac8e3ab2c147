/*
 * Draws a horizontal seek bar bound to a playback controller: a black track, a white filled part
 * and a bitmap thumb. Each update() pulls the position from the controller as a percentage of the
 * bar. Drag events move the thumb under pointer 0, and the tap that follows writes the chosen
 * percentage back to the controller. The bitmap is decoded in load() and released in recycle(),
 * and draw() shows nothing while it is absent.
 */
package ir.bratevan.android.kafshdoozak.screens.edit;

import android.graphics.Bitmap;
import android.graphics.Color;

import ir.bratevan.android.kafshdoozak.util.animation3.PlayState;
import ir.bratevan.android.kafshdoozak.util.animation3.PlaybackController;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

public class ProgressSlider extends TouchableView implements Loadable {

    private static final String className = ProgressSlider.class.getName();

    /**
     * Pixels per percent of progress; with a 400 px bar this is 4, so 25 percent fills 100 px.
     */
    private final float stepSize;
    private Settings positionSource;
    private float barWidth;
    private float barLeft;
    private float barHeight;
    private float imageTop;
    private float imageWidth;
    protected CacheKey bitmapFactory;
    protected Bitmap bitmap = null;
    private PlaybackController progressSource;
    private float progress = 0F;
    /**
     * Highest progress seen while playing, used to place the thumb once playback finishes.
     */
    private float maxProgress = 0F;
    private float thumbX = 0F;
    /**
     * Set from a drag until the next tap; while set, the thumb follows thumbX instead of progress.
     */
    private boolean dragging;
    /**
     * Set while finished so the first update after leaving FINISHED re-reads the controller's
     * position.
     */
    private boolean needsSync;

    public ProgressSlider(CacheKey bitmapFactory, float barWidth, float barHeight, Settings positionSource, PlaybackController progressSource) {
        super();
        this.bitmapFactory = bitmapFactory;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        this.positionSource = positionSource;
        this.progressSource = progressSource;
        focused = false;
        feedbackEnabled = false;
        stepSize = (1F * barWidth) / 100F;
    }

    /**
     * With x = 50 and barWidth = 400, a pointer at 500 gives 450 and one at 20 gives 50.
     */
    private void clampPosition() {
        float touchX = positionSource.getPointerX(0);
        if (touchX < x) {
            thumbX = x;
        } else if (touchX > x + barWidth) {
            thumbX = x + barWidth;
        } else {
            thumbX = touchX;
        }
    }

    public void update() {
        // Once playback has finished, hold the furthest progress reached (99 if that was below 95).
        if (progressSource.getState() == PlayState.FINISHED) {
            progress = maxProgress;
            if (progress < 95F) {
                progress = 99F;
            }
            needsSync = true;
        } else {
            if (needsSync) {
                progress = progressSource.getPosition();
                needsSync = false;
            }
            // Once progress reaches 99 it stops following the controller until the needsSync
            // branch re-reads it.
            if (progress < 99F) {
                progress = progressSource.getPosition();
            }
            if (progress > maxProgress) {
                maxProgress = progress;
            }
        }
        if (dragging) {
            clampPosition();
        }
    }

    @Override
    public void onDrag(float touchX, float touchY) {
        super.onDrag(touchX, touchY);
        dragging = true;
        clampPosition();
    }

    @Override
    public void load(Renderer renderer) {
        if (bitmap == null) {
            bitmap = BitmapDecoder.decodeScaled(bitmapFactory, renderer);
            // Half the bitmap width is added so the thumb can overhang the right end of the track.
            width = barWidth + bitmap.getWidth() / 2;
            height = bitmap.getHeight();

            barLeft = this.x;
            imageTop = this.y + (barHeight - height) / 2F;
            imageWidth = bitmap.getWidth();
        }
    }

    @Override
    public void draw(Canvas2 canvas2) {
        if (visible && bitmap != null) {
            float xPos = progress * stepSize;
            canvas2.drawRect(x, y, barWidth, barHeight, Color.BLACK);
            if (dragging) {
                canvas2.drawRect(x, y, thumbX - x, barHeight, Color.WHITE);
                // The thumb sits a quarter of its width left of the point it marks.
                canvas2.drawBitmap(bitmap, thumbX - bitmap.getWidth() / 4, imageTop);
            } else {
                canvas2.drawRect(x, y, xPos, barHeight, Color.WHITE);
                canvas2.drawBitmap(bitmap, x + xPos - bitmap.getWidth() / 4, imageTop);
            }
        }
    }

    @Override
    public void onTap(boolean success, float x, float y) {
        super.onTap(success, x, y);

        dragging = false;
        // Turns the thumb's pixel offset into a percentage: thumbX 250 with x 50 and barWidth 400
        // gives 50, which the controller then seeks to.
        progress = ((thumbX - this.x) * 100F) / barWidth;
        progressSource.setPosition(progress);
    }

    @Override
    public void recycle() {
        // Afterwards isRecycled reports true and the next load decodes the bitmap again.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public boolean isRecycled() {
        return bitmap == null;
    }

    public boolean isDragging() {
        return dragging;
    }
}
