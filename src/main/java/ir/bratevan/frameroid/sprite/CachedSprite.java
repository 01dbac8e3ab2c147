/*
 * Wraps another Loadable as content and, depending on showBase, draws either that content or
 * itself as a ScaledBitmapKey. Position setters update both this sprite and the content, and load,
 * recycle and isRecycled cover both. With the one-argument constructor cacheEnabled is true. load
 * then decodes the base bitmap at its natural size plus a second bitmap enlarged by a shadow
 * margin. A later setSize turns that path off, and load hands the work to the superclass instead.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;

public class CachedSprite extends ScaledBitmapKey {
    protected boolean showBase;
    protected boolean cacheEnabled;

    protected Loadable content;

    /**
     * scaleX and scaleY are stored directly as width and height. The superclass gets a null
     * source, so load does no bitmap work until a source is assigned.
     */
    public CachedSprite(float scaleX, float scaleY, Loadable content) {
        super(null, 0, 0);
        this.content = content;
        this.width = scaleX;
        this.height = scaleY;
        cacheEnabled = false;
    }

    public CachedSprite(Loadable content) {
        this(0, 0, content);
        cacheEnabled = true;
    }

    @Override
    public void load(Renderer loader) {
        if (source != null) {
            if (!cacheEnabled)
                super.load(loader);
            else {
                if (bitmap == null) {
                    bitmap = BitmapDecoder.decodeScaled(source, loader);
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if (bitmap2 == null) {
                    // autoSize makes the shadow margin an eighth of each side. For example, a
                    // decoded 80 by 40 bitmap gives shadowX 10 and shadowY 5, so bitmap2 is
                    // decoded at 90 by 45.
                    if (autoSize) {
                        shadowY = height / 8;
                        shadowX = width / 8;
                    }
                    bitmap2 = BitmapDecoder.decodeSized(source, loader, (int) (width + shadowX), (int) (height + shadowY));

                }

            }
        }
        // The content is loaded outside the source check, so a CachedSprite with no source still
        // loads its content.
        if (content.isRecycled())
            content.load(loader);
    }

    @Override
    public void draw(Canvas2 graphics) {
        if (showBase)
            super.draw(graphics);
        else if (visible && !content.isRecycled())
            content.draw(graphics);
    }

    @Override
    public void recycle() {
        super.recycle();

        if (!content.isRecycled())
            content.recycle();
    }

    public void setShowBase(boolean base) {
        showBase = base;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        content.setX(x);
    }

    @Override
    public boolean isRecycled() {
        // With a source, only the superclass's state counts and the content's is ignored. Without
        // one, only the content's state counts.
        if (source != null)
            return super.isRecycled();
        else
            return content.isRecycled();
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        content.setY(y);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        content.setPosition(x, y);
    }

    @Override
    public void setSize(float scaleX, float scaleY) {
        super.setSize(scaleX, scaleY);
        cacheEnabled = false;
    }
}
