/*
 * Read-only holder pairing a keyed image source with the x and y offsets that ImageShowcase adds
 * to its own position when drawing that image.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

public class ImageInfo {

    private Keyed source;
    private float offsetX;
    private float offsetY;


    public ImageInfo(Keyed source, float offsetX, float offsetY) {
        this.source = source;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Keyed getSource() {
        return source;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
