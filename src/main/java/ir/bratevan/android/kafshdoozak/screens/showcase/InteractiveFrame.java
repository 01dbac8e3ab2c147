/*
 * Extends ImageShowcase with a second touchable sprite, a more button, drawn at an offset from the
 * frame. setImage builds the sprite from the artwork key of the more-button info and keeps that
 * info as the offset. updateSelected, load, draw and recycle forward to the sprite whenever the
 * inherited imageReady flag is set. A press that starts on the sprite in beginDrag and ends on it
 * in updateDrag without moving far vertically is reported to the listener.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.ImageSprite;

public class InteractiveFrame<T extends ShowcaseView> extends ImageShowcase<T> {

    ImageSprite imageSprite;
    /**
     * Gives both the sprite's x/y offset from the frame and the source handed to the listener on a
     * tap.
     */
    ImageInfo offset;
    /**
     * Y of the press that started on the sprite; updateDrag compares later touches with it against
     * DRAG_THRESHOLD.
     */
    private float touchY;
    private boolean moreButtonPressed;

    public InteractiveFrame(float x, float y, float width, float height, float cardWidth,
                            float cardHeight, Renderer renderer, boolean maxVisibleEnabled,
                            boolean tapHandlerEnabled, float marginRatio,float rotation,float scale,
                            boolean shadowEnabled) {

        super(x, y, width, height, cardWidth, cardHeight, renderer, maxVisibleEnabled, tapHandlerEnabled,
                marginRatio, rotation, scale, shadowEnabled);
    }

    private void bindSource(ImageInfo imageInfo) {
        imageSprite = new ImageSprite(AppSession.getInstance().itemDao.getArtwork(imageInfo.getSource().getKey()));
    }

    @Override
    protected void updateSelected() {
        super.updateSelected();
        if (imageReady)
            imageSprite.setPosition(getX() + offset.getOffsetX(), getY() + offset.getOffsetY());
    }

    @Override
    public void setImage(ImageInfo image, ImageInfo moreButtonImage) {
        if (moreButtonImage!=null){
            // The sprite and offset are set before the superclass call, so any overridden hook it
            // triggers, such as updateSelected, already sees them. With a null more-button image,
            // both keep their earlier values.
            bindSource(moreButtonImage);
            offset = moreButtonImage;
        }
        super.setImage(image, moreButtonImage);
    }

    @Override
    public void load(Renderer renderer) {
        super.load(renderer);
        if (imageReady)
            imageSprite.load(renderer);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        if (imageReady)
            if((imageSprite!=null)&&(!imageSprite.isRecycled()))
                imageSprite.draw(canvas);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (imageReady)
            imageSprite.recycle();
    }

    @Override
    protected void beginDrag(float touchX, float touchY) {
        super.beginDrag(touchX, touchY);
        // Cleared on every new press, so an earlier press on the sprite cannot turn this one into
        // a tap.
        moreButtonPressed = false;
        if (imageReady) {
            if (imageSprite.contains(touchX, touchY)) {
                moreButtonPressed = true;
                itemPressed = true;
                imageSprite.onDrag(touchX, touchY);
                this.touchY = touchY;
            }
        }
    }

    @Override
    protected void updateDrag(float touchX, float touchY) {
        super.updateDrag(touchX, touchY);
        if (imageReady) {
            // Counts as a tap only if the press began and stayed on the sprite and barely moved vertically
            if (moreButtonPressed && imageSprite.contains(touchX, touchY) && Math.abs(this.touchY - touchY) < DRAG_THRESHOLD) {
                imageSprite.onTap(true, touchX, touchY);
                if (listener != null) {
                    listener.onItemPressed(getMoreButton(), offset.getSource());
                }
            } else {
                imageSprite.onTap(false, touchX, touchY);
            }
        }
    }
}
