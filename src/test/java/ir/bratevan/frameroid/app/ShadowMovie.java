/*
 * Replaces Movie's decoding and drawing under Robolectric with a host version. decodeStream reads
 * the whole stream and decodes it with BitmapFactory to get a still frame. It builds a Movie
 * through its long-taking constructor and stores the frame and a summed duration in that Movie's
 * shadow. width, height and draw then work from the stored frame, and duration returns the stored
 * sum.
 */
package ir.bratevan.frameroid.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 * Host stand-in for android.graphics.Movie, which Robolectric does not decode: a GIF's first frame, drawn as a
 * bitmap, with the duration the GIF's frame delays add up to. Registered in robolectric.properties.
 */
@Implements(Movie.class)
public class ShadowMovie {
    private Bitmap frame;
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream stream) throws IOException {
        // A null stream, or bytes that BitmapFactory cannot decode, gives null instead of a Movie.
        if (stream == null) {
            return null;
        }
        byte[] data = stream.readAllBytes();
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame == null) {
            return null;
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        // Shadow.extract returns the ShadowMovie bound to the new Movie, which is where frame and
        // duration are kept.
        ShadowMovie shadow = Shadow.extract(movie);
        shadow.frame = frame;
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            reader.setInput(input);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                NodeList control = ((IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension");
                if (control.getLength() > 0) {
                    // GIF delay times count hundredths of a second, so times 10 gives ms: delays
                    // of 10, 10 and 5 sum to 250 ms. Frames without a graphic control block add
                    // nothing.
                    shadow.duration += 10 * Integer.parseInt(((IIOMetadataNode) control.item(0)).getAttribute("delayTime"));
                }
            }
        }
        return movie;
    }

    @Implementation
    protected int width() {
        return frame.getWidth();
    }

    @Implementation
    protected int height() {
        return frame.getHeight();
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int time) {
        // The time has no effect, so every draw shows the first frame.
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(frame, x, y, null);
    }
}
