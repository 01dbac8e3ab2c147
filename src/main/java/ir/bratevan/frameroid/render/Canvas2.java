/*
 * Declares the drawing calls sprites make; for example, Spinner passes its bar's position, size
 * and an int colour to drawRect. Shapes take either a packed int colour or a Paint. Bitmaps take a
 * destination size, an alpha or an angle. Text takes a Paint plus optional rotation or wrapping.
 */
package ir.bratevan.frameroid.render;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The drawing surface sprites draw on. Shapes take float coordinates, while drawARGB takes int
 * colour parts.
 */
public interface Canvas2 {
    void drawBackground();

    void rotate(float degrees, float px, float py);

    void drawRect(float cx, float cy, float width, float height, int color);

    void drawRectWithPaint(float cx, float cy, float width, float height, Paint paint);

    void drawCircleWithPaint(float cx, float cy, float radius, Paint paint);

    void drawARGB(int alpha, int red, int green, int blue);

    /**
     * Only a destination width and height are given here, with no position argument.
     */
    void drawBitmap(Bitmap bitmap, float destinationWidth, float destinationHeight);

    void drawBitmapRotated(Bitmap bitmap, float destinationWidth, float destinationHeight, float angle);

    void drawBitmapWithAlpha(Bitmap bitmap, float x, float y, int alpha);

    void drawMovie(Movie movie, float x, float y, float time);

    void drawRoundRect(RectF rectF, Paint paint, float width, float height);

    void drawText(String text, float x, float y, Paint paint);

    void drawTextRotated(String text, float x, float y, Paint paint, float degrees);

    void drawTextWrapped(String text, float fontSize, float textStartY, Paint activeTextPaint, int maxWidth, float lineHeightMultiplier);

    void restore();

    void save();

    void flush();
}
