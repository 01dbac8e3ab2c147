/*
 * Plays an animated image decoded with android.graphics.Movie. It draws the frame that matches the
 * time elapsed since the first drawn frame, looping over the movie's duration. load opens an input
 * stream from the renderer's storage, decodes it, and sets the size to the movie's dimensions
 * times scale. recycle closes that stream, and isRecycled reports whether a stream is held.
 */
package ir.bratevan.frameroid.sprite;

import android.graphics.Movie;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public class GifView extends DashedBorder implements Loadable {
    private static final String TAG = GifView.class.getName();
    private Movie movie;
    private long startTime;
    private CacheKey source;
    private InputStream stream;
    private float scale;

    public GifView(CacheKey source) {
        super(0, 0, 0, 0, false, true);
        this.source = source;
        // The default scale is one unit converted to pixels.
        this.scale = ScaleHelper.toPixels(1);
    }

    private void drawFrame(Canvas2 canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }

        long duration = movie.duration();
        // The modulo loops playback: with a 1000 ms movie, 2500 ms after the first frame gives
        // time 500. A zero duration always shows time 0 and avoids a division by zero.
        long relTime = duration > 0 ? (now - startTime) % duration : 0;

        movie.setTime((int) relTime);
        canvas.drawMovie(movie, x, y, scale);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void onDrag(float x, float y) {

    }

    @Override
    public void load(Renderer loader) {
        stream = loader.getStorage().openInput(source);

        movie = Movie.decodeStream(stream);
        // The size uses the scale in effect at load time. Calling setScale afterwards changes
        // drawing but not width and height.
        width = movie.width() * scale;
        height = movie.height() * scale;
    }

    @Override
    public void draw(Canvas2 graphics) {
        if (visible) {
            drawFrame(graphics);
        }
    }

    @Override
    public void onTap(boolean down, float x, float y) {
        super.onTap(down, x, y);
    }

    @Override
    public void recycle() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "error in loading gif stream " + e.getMessage());
        }
        stream = null;
    }

    @Override
    public boolean isRecycled() {
        return stream == null;
    }
}
