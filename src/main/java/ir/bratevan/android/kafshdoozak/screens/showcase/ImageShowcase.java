/*
 * Scrollable list of showcase items that also carries a "more" button, a tappable image holder
 * sprite and an optional decoded artwork bitmap. updateSelected lays items out along the scroll
 * axis and reports the item nearest the center to the select listener, once per change. setImage
 * switches to image mode: it hides the button, clears the items, looks up an artwork cache key and
 * loads it, and draw then paints that bitmap at the stored offsets. Touch down records whether the
 * button or holder was pressed, and touch up turns that into a tap through updateDrag and the
 * ImageListener.
 */
package ir.bratevan.android.kafshdoozak.screens.showcase;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.android.kafshdoozakfinal.R;
import ir.bratevan.frameroid.bitmap.BitmapDecoder;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.sprite.BitmapSprite;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.ScrollList;
import ir.bratevan.frameroid.widget.slider.ItemSelectListener;

public class ImageShowcase<T extends ShowcaseView> extends ScrollList<T> {

    private static final String TAG = ImageShowcase.class.getName();

    /**
     * Largest vertical movement, in scaled pixels, between press and release for the button or
     * holder to still count as tapped.
     */
    public static final float DRAG_THRESHOLD = ScaleHelper.toPixels(30);

    private SnapShotSource panel;
    private BitmapSprite imageHolder;
    /**
     * Resolved once when the class loads, so the app session context must exist before this class
     * is first used.
     */
    private static final String MORE_TEXT = AppSession.getInstance().context.getString(R.string.showcase_more);

    private ShowcaseButton moreButton;
    /**
     * Artwork key from setImage; load decodes it only while imageReady is true.
     */
    private CacheKey pendingRequest;
    private Bitmap cachedBitmap;
    /**
     * Set true by setImage; it blocks the more button tap and enables artwork decoding and
     * drawing.
     */
    protected boolean imageReady;

    private float imageX;
    private float imageY;
    protected ImageListener listener;

    /**
     * Press y on the image holder, compared with the release y in updateDrag.
     */
    private float lastTouchY;
    /**
     * Whether the current press began inside the more button; its tap fires only then.
     */
    private boolean moreButtonPressed;


    public ImageShowcase(float originX, float originY, float width, float height,
                         float itemSize, float itemSpace, Renderer scene, boolean vertical,
                         boolean enabled, float cross, float center, float overscroll,
                         boolean vi) {

        super(originX, originY, width, height,
                itemSize, itemSpace, scene, vertical,
                enabled, cross, center, overscroll, vi);


        // Placed 20 by 30 scaled pixels from the origin here, but updateSelected moves it to 870
        // pixels right of the origin on every layout.
        moreButton = new ShowcaseButton(
                getX() + ScaleHelper.toPixels(20),
                getY() + ScaleHelper.toPixels(30),
                false, MORE_TEXT, createTextPaint());
        moreButton.setOwner(this);


        panel = new SnapShotSource();
        // Holder starts without a source; setImageRequest assigns one.
        imageHolder = new BitmapSprite(null);
    }

    // Lays out the items and reports the one closest to the center.
    @Override
    protected void updateSelected() {
        // Only an item within two item spacings of the center can be selected; with spacing 20, an
        // item 45 px away is never reported.
        float minValue = itemSpacing * 2;
        ShowcaseView itm = null;

        for (int i = 0; i < items.size(); i++) {
            float marker;
            if (horizontal) {
                ShowcaseView item = items.get(i);

                // Item i sits at scrollOffset + i*(size+spacing) + size + x; with offset -100,
                // size 200, spacing 20, i = 1 and x = 0 this gives -100 + 220 + 200 = 320.
                float left = scrollOffset + i * (itemSize + itemSpacing) + itemSize + x;
                float top = y + (height - crossSpacing) / 2;

                marker = left;
                item.setX(left);
                item.setY(top);

                float dist = Math.abs(marker - center);

                if (minValue > dist) {
                    minValue = dist;
                    itm = item;
                }

            } else {


                // The vertical layout steps by crossSpacing instead of itemSpacing and centers
                // items in the width minus itemSpacing.
                float left = x + (width - itemSpacing) / 2;

                float ofst = scrollOffset + i * (itemSize + crossSpacing) + itemSize;

                float top = y + ofst;
                ShowcaseView item = items.get(i);
                item.setX(left);
                item.setY(top);

                float dist = Math.abs(top - center);

                if (minValue > dist) {
                    minValue = dist;
                    itm = item;
                }

            }

        }
        // Repositioned on each layout pass, so positions set elsewhere do not persist past the
        // next pass.
        moreButton.setPosition(getX() + ScaleHelper.toPixels(870), getY());
        imageHolder.setPosition(getX(), getY());

        // Comparing with lastSnapped makes the callback fire only when the nearest item changes,
        // not on every scroll frame.
        if (itm != null && selectListener != null && itm != lastSnapped) {
            ((ItemSelectListener) selectListener).onItemSelected(itm);
            lastSnapped = (T) itm;
        }
    }

    @Override
    public void removeItemAt(int index) {
        T item = (T) items.get(index);
        // The parent is cleared before removal and set after insertion, so items added through
        // these methods point back to this showcase while listed.
        item.setParent(null);
        super.removeItemAt(index);
    }

    @Override
    public void addItemAt(int index, T item) {
        super.addItemAt(index, item);
        item.setParent(this);
    }

    @Override
    public void add(int index, T item) {
        // Routes through addItemAt so the parent link is set.
        addItemAt(index, item);
    }

    /**
     * Unchecked cast; callers must pass an object of the showcase's item type.
     */
    public void insertItem(int index, Loadable loadable) {
        addItemAt(index, (T) loadable);
    }

    @Override
    public void addItem(T loadable) {
        super.addItem(loadable);
        loadable.setParent(this);
    }

    public void setImage(ImageInfo info, ImageInfo back) {
        imageReady = true;
        imageX = info.getOffsetX();
        imageY = info.getOffsetY();
        moreButton.setVisible(false);


        // The artwork cache key is looked up in the item store by the source's key; load decodes
        // it below.
        pendingRequest = AppSession.getInstance().itemDao.getArtwork(info.getSource().getKey());
        // Empties the list so only the holder and artwork remain to draw.
        items.removeAll(items);


        try {
            // Load errors are only logged, leaving the showcase in image mode without artwork.
            load(scene);
        } catch (Exception e) {
            Log.e(TAG, "error in init image", e);
        }

    }

    public void setListener(ImageListener l) {
        listener = l;
    }

    @Override
    public void load(Renderer renderer) {
        super.load(renderer);
        // Reloads the holder only when it has a source and has been released, so repeated load
        // calls do not reload a live bitmap.
        if (imageHolder.isRecycled() && imageHolder.getSource() != null) {
            imageHolder.load(renderer);
        }

        if (imageReady) {
            // Decodes the artwork again on every load while in image mode.
            cachedBitmap = BitmapDecoder.decodeScaled(pendingRequest, renderer);
        }
    }

    @Override
    public void draw(Canvas2 canvas2) {
        super.draw(canvas2);

        // The shared static bitmap is drawn at the canvas left edge, 10 scaled pixels below the
        // showcase bottom.
        if (SharedBitmap.bitmap != null && !SharedBitmap.bitmap.isRecycled()) {
            canvas2.drawBitmap(SharedBitmap.bitmap, 0, getY() + getHeight() + ScaleHelper.toPixels(10));
        }
        // The button draws itself only while visible, so after setImage it is skipped.
        moreButton.draw(canvas2);

        if (!imageHolder.isRecycled()) {
            imageHolder.draw(canvas2);
        }

        // Artwork is drawn last, above items and button, at the offsets given to setImage.
        if (imageReady && cachedBitmap != null && !cachedBitmap.isRecycled()) {
            canvas2.drawBitmap(cachedBitmap, getX() + imageX, getY() + imageY);
        }
    }

    public void setImageRequest(CacheKey key) {
        imageHolder.setSource(key);
    }


    public void addItem(ItemContainer item) {
        addItem((T) item);
    }

    @Override
    public synchronized boolean onTouchDown(int pointerId, float x, float y) {
        boolean result = false;
        // A second pointer is ignored while a touch is in progress.
        if (visible && !touching) {
            hasMoved = false;
            dragging = false;
            if (contains(x, y)) {

                downX = x;
                downY = y;

                this.pointerId = pointerId;

                lastX = x;
                lastY = y;


                // Button and holder presses are tracked only when an ImageListener is set,
                // matching updateDrag being called only then on release.
                if (listener != null) {
                    beginDrag(x, y);
                }


                // Only the first item containing the point becomes the pressed item.
                for (T sprite : items) {
                    if (sprite.contains(x, y)) {
                        touchedItem = sprite;
                        itemPressed = true;

                        for (ClickCallback listener : touchListeners) {
                            listener.onPress(sprite, x, y, pointerId);
                            ((T) touchedItem).onDrag(x, y);
                        }
                        break;
                    }
                }

                // Returns true only for presses inside the showcase bounds.
                touching = true;
                return touching;
            }
        }

        return result;
    }

    @Override
    public boolean removeItem(T sprite) {
        // Delegates to detachItem so removal also clears the parent link.
        return detachItem(sprite);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (!imageHolder.isRecycled()) {
            imageHolder.recycle();
        }

        // Also frees the decoded artwork; draw skips it until load decodes it again.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
    }

    protected void beginDrag(float x, float y) {
        // Recorded even when false, so a press from an earlier touch cannot trigger the button.
        moreButtonPressed = moreButton.contains(x, y);
        if (moreButton.contains(x, y)) {
            itemPressed = true;
            moreButton.onDrag(x, y);
        }

        if (imageHolder.contains(x, y)) {
            itemPressed = true;
            imageHolder.onDrag(x, y);
            // Stored for the holder's vertical drift check on release.
            lastTouchY = y;
        }
    }

    public void appendItem(Loadable sprite) {
        addItem((T) sprite);
    }

    @Override
    public synchronized boolean onTouchUp(int pointerId, float x, float y) {
        boolean result = false;
        // Only the pointer that started the touch can end it.
        if (visible && touching && pointerId == this.pointerId) {
            this.notifyEdges();
            if (itemPressed) {
                // Within tapSlop, each touch listener gets onTap if the release is still on the
                // pressed item; otherwise the showcase's own onTap gets false.
                if (distanceFromDown(x, y) < tapSlop) {
                    for (ClickCallback listener : touchListeners) {
                        if (touchedItem != null) {
                            if (((T) touchedItem).contains(x, y)) {
                                listener.onTap(touchedItem, ((T) touchedItem).contains(x, y), x, y);
                                onTap(true, x, y);
                            } else {
                                onTap(false, x, y);
                            }
                        }
                    }
                } else {
                    if (touchedItem != null) {
                        ((T) touchedItem).onTap(true, x, y);
                    }
                }

                if (listener != null) {
                    updateDrag(x, y);
                }
            }
            if (dragEnabled && dragging) {
                for (DragListener listener : dragListeners) {
                    listener.onDragEnd(touchedItem, x, y);
                }
            }
            // Resets the per-touch state so the next touch down is accepted.
            dragging = false;
            touching = false;
            itemPressed = false;
            result = true;

            touchedItem = null;
        }
        return result;
    }

    public boolean detachItem(T loadable) {
        loadable.setParent(null);
        return super.removeItem(loadable);
    }

    protected void updateDrag(float x, float y) {
        // The button tap counts only before an image is set, only if the press began on it, and
        // only if y stayed within DRAG_THRESHOLD of the y recorded at press.
        if (moreButtonPressed && moreButton.contains(x, y) && !imageReady && Math.abs(moreButton.getLastY() - y) < DRAG_THRESHOLD) {
            // At scale 1, with DRAG_THRESHOLD of 30, a press at y 400 released at y 420 taps, and
            // one released at y 440 does not.
            moreButton.onTap(true, x, y);


            listener.onButtonPressed(moreButton);
        } else {
            // Any other release reports a non-tap to the button.
            moreButton.onTap(false, x, y);
        }

        // The holder fires only if released on it within DRAG_THRESHOLD of the press y and while
        // its bitmap is loaded.
        if (imageHolder.contains(x, y) && Math.abs(lastTouchY - y) < DRAG_THRESHOLD && !imageHolder.isRecycled()) {
            imageHolder.onTap(true, x, y);


            listener.onButtonPressed(moreButton);
        } else {
            imageHolder.onTap(false, x, y);
        }
    }

    @Override
    public boolean isRecycled() {
        return super.isRecycled();
    }

    @Override
    public void refreshResources() {
        super.refreshResources();
        // Recomputes the button background from its current position after resources refresh.
        moreButton.updateBounds();
    }

    public Paint createTextPaint() {
        // Copies the shared body paint, so the size, alignment and color changes below do not
        // alter the original.
        Paint base = AppSession.getInstance().fileStore.getBodyPaint();
        Paint paint = new Paint(base);

        paint.setTextSize(ScaleHelper.toPixels(32));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(0xff777777);
        return paint;
    }

    public CacheKey getImageRequest() {
        return imageHolder.getSource();
    }

    public ShowcaseButton getMoreButton() {
        return moreButton;
    }

    public SnapShotSource getPanel() {
        return panel;
    }
}
