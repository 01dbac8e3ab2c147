/*
 * Draws the engine's frames onto an Android Canvas that wraps the app's frame bitmap. Paint
 * objects are reused across calls, and each call that needs a colour or alpha sets it on its paint
 * before drawing. Rotations, translations and scales are wrapped in save and restore pairs.
 * clearFrame drops any save levels a screen left open before it paints the background. restore
 * never goes below the base level.
 */
package ir.bratevan.frameroid.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;

import ir.bratevan.frameroid.render.Canvas2;

/**
 * Canvas2 on an Android canvas, as the sprites call it: rectangles are x, y, width, height;
 * drawARGB dims the whole frame with a colour; drawBackground fills the background; flush is
 * restore; drawMovie's last argument is a scale.
 */
class AndroidCanvas implements Canvas2 {
    private final Canvas canvas;
    /**
     * FILTER_BITMAP_FLAG smooths bitmaps that are rotated or drawn under a scale.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Kept apart from bitmapPaint so an alpha set here does not fade later plain drawBitmap calls.
     */
    private final Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint();

    AndroidCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    void clearFrame() {
        // restoreToCount(1) pops every save still open, so a rotate or scale from the last frame
        // cannot carry into this one. Then the whole bitmap is filled with the background.
        canvas.restoreToCount(1);
        canvas.drawColor(FrameroidApp.BACKGROUND);
    }

    @Override
    public void drawBackground() {
        canvas.drawColor(FrameroidApp.BACKGROUND);
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        canvas.rotate(degrees, px, py);
    }

    @Override
    public void drawRect(float x, float y, float width, float height, int color) {
        fillPaint.setColor(color);
        // Width and height become right and bottom. A 30x40 rect at (10, 20) spans (10, 20) to
        // (40, 60).
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    @Override
    public void drawRectWithPaint(float x, float y, float width, float height, Paint paint) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawCircleWithPaint(float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public void drawARGB(int alpha, int red, int green, int blue) {
        canvas.drawARGB(alpha, red, green, blue);
    }

    /**
     * Bitmaps not loaded yet or already recycled are skipped.
     */
    @Override
    public void drawBitmap(Bitmap bitmap, float x, float y) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, y, bitmapPaint);
        }
    }

    @Override
    public void drawBitmapRotated(Bitmap bitmap, float x, float y, float angle) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.save();
            // Pivots on the bitmap's centre: a 100x50 bitmap at (10, 10) turns about (60, 35).
            canvas.rotate(angle, x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, x, y, bitmapPaint);
            canvas.restore();
        }
    }

    @Override
    public void drawBitmapWithAlpha(Bitmap bitmap, float x, float y, int alpha) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The paint keeps this alpha after the call, but every call sets it again before
            // drawing.
            alphaPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, x, y, alphaPaint);
        }
    }

    @Override
    public void drawMovie(Movie movie, float x, float y, float scale) {
        if (movie != null) {
            canvas.save();
            // Translating before scaling keeps x and y in unscaled pixels while only the movie's
            // own size is multiplied by scale.
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            movie.draw(canvas, 0, 0);
            canvas.restore();
        }
    }

    @Override
    public void drawRoundRect(RectF rectF, Paint paint, float rx, float ry) {
        canvas.drawRoundRect(rectF, rx, ry, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawTextRotated(String text, float x, float y, Paint paint, float degrees) {
        canvas.save();
        // Pivots on the text origin, x and the baseline y.
        canvas.rotate(degrees, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /**
     * Breaks the text at spaces into lines no wider than maxWidth; each line is the text size plus
     * lineSpacing pixels below the one before.
     */
    @Override
    public void drawTextWrapped(String text, float x, float y, Paint paint, int maxWidth, float lineSpacing) {
        String line = "";
        for (String word : text.split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            // The first word of a line is always accepted, so a word is never split. One word
            // wider than maxWidth gets a line of its own and overflows. With "aa bb" where "aa bb"
            // is too wide, "aa" is drawn at y and "bb" one text size plus lineSpacing lower.
            if (!line.isEmpty() && paint.measureText(longer) > maxWidth) {
                canvas.drawText(line, x, y, paint);
                y += paint.getTextSize() + lineSpacing;
                line = word;
            } else {
                line = longer;
            }
        }
        // The last line is drawn after the loop. Empty text splits to one empty word and draws an
        // empty string.
        canvas.drawText(line, x, y, paint);
    }

    /**
     * An unpaired restore does nothing.
     */
    @Override
    public void restore() {
        // Save count 1 is the canvas's base level. Restoring past it makes Canvas throw, so extra
        // restores are ignored.
        if (canvas.getSaveCount() > 1) {
            canvas.restore();
        }
    }

    @Override
    public void save() {
        canvas.save();
    }

    @Override
    public void flush() {
        // Pops one save level only, with the same guard as restore.
        restore();
    }
}
