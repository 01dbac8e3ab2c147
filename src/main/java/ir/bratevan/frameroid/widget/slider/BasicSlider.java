/*
 * Adds touch scrolling, fling and lazy loading to the item list. onTouchDown records the pointer
 * and the item under it. update, called each frame with pointer state, either follows the finger
 * by adding its movement to scrollOffset or, with no touch, coasts on velocity with friction and a
 * pull back past either end. Each scroll change goes through refresh, which repositions items,
 * reports selection and edges, then loads items near the frame and recycles the rest. onTouchUp
 * sends tap and drag-end callbacks and clears the touch state. The touch handlers and update are
 * synchronized, since they share these fields.
 */
package ir.bratevan.frameroid.widget.slider;

import android.util.Log;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.sprite.Loadable;

public class BasicSlider<T extends Loadable> extends AbstractSlider<T> {

    private static final String LOG_TAG = BasicSlider.class.getName();

    /**
     * A release within this distance of the touch-down point counts as a tap.
     */
    protected static final float tapSlop = ScaleHelper.toPixels(10);
    /**
     * Once the finger is this far from the touch-down point, the touch is classed as an item drag
     * or a scroll, once per touch.
     */
    protected static final float dragThreshold = ScaleHelper.toPixels(20);

    protected T touchedItem;
    /**
     * Fling speed is multiplied by this each frame, e.g. 20 then 19 then 18.05.
     */
    protected float friction = 0.95f;

    protected boolean dragEnabled = false;
    protected boolean touching = false;
    protected boolean itemPressed = false;
    protected boolean dragging = false;

    protected float downX = 0;
    protected float downY = 0;
    protected float lastX = 0;
    protected float lastY = 0;

    protected int pointerId = 0;
    protected float velocity = 0;
    /**
     * Reset to false on each touch down and set true when dragThreshold is crossed, so the
     * drag-or-scroll choice is made only once per touch.
     */
    protected boolean hasMoved = true;
    /**
     * When the speed magnitude falls below this while no finger is down, stopFling is called.
     */
    protected float minVelocity = 0.9f;

    protected boolean horizontal;

    /**
     * How far scrollOffset may run past either end before the pull back starts; 0 here.
     */
    protected float overscrollLimit = 0;
    /**
     * Speed cap, applied only while the list is past one of its ends.
     */
    protected float maxVelocity = 20;
    protected float halfExtent;
    /**
     * Holds the last item passed to onItemSelected so the same item is not reported again.
     */
    protected T lastSnapped = null;
    /**
     * Items within this many slots outside the frame stay loaded, so they are ready before they
     * scroll into view.
     */
    protected int preloadCount = 4;

    public BasicSlider(float x, float y, float width,
                       float height, float itemSpacing, float crossSpacing, Renderer scene,
                       boolean dragEnabled, boolean horizontal, boolean feedbackEnabled) {
        super(x, y, width, height, itemSpacing, crossSpacing, scene, horizontal);
        this.dragEnabled = dragEnabled;
        this.horizontal = horizontal;
        this.feedbackEnabled = feedbackEnabled;
        // Used by notifyEdges as the margin for edge detection; defaults to half the frame's
        // length along the scroll axis.
        if (horizontal) {
            halfExtent = width / 2f;
        } else {
            halfExtent = height / 2f;
        }
    }

    /**
     * override this to implement other snapping types
     */
    protected void updateSelected() {
        // Only an item within two spacings of center can be selected, e.g. 100 px when the spacing
        // is 50; if none is that close, the selection stays as it was.
        float distance = itemSpacing * 2f;
        float currentDistance;
        T closest = null;
        for (int i = 0; i < items.size(); i++) {
            T item;
            if (horizontal) {
                item = items.get(i);
                // At scrollOffset 0 this gives the same position addItem assigned; a negative
                // offset moves items toward the start.
                float offset = scrollOffset + i * (itemSize + itemSpacing);
                float newX = offset + itemSize + x;
                item.setX(newX);
                currentDistance = Math.abs(newX - center);
                // The strict comparison keeps the earlier item when two are equally close.
                if (distance > currentDistance) {
                    distance = currentDistance;
                    closest = item;
                }
            } else {
                float offset = scrollOffset + i * (itemSize + crossSpacing);
                float newY = offset + itemSize + y;
                item = items.get(i);
                item.setY(newY);
                currentDistance = Math.abs(newY - this.center);
                if (distance > currentDistance) {
                    distance = currentDistance;
                    closest = item;
                }
            }
        }
        // onItemSelected fires only on a change of closest item, and lastSnapped is only updated
        // while a listener is set.
        if (closest != null) {
            if (selectListener != null) {
                if (closest != lastSnapped) {
                    selectListener.onItemSelected(closest);
                    lastSnapped = closest;
                }
            }
        }
        // Edges are checked on every pass, even when nothing was selected.
        notifyEdges();
    }

    public void setHalfExtent(float halfExtent) {
        this.halfExtent = halfExtent;
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
    }


    public synchronized void update(Settings update) {
        if (visible) {
            if (touching) {
                // Reads the pointer captured at touch down, so other fingers do not move the list.
                float x = update.getPointerX(pointerId);
                float y = update.getPointerY(pointerId);
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                if (horizontal) {
                    // Speed becomes this frame's movement along the scroll axis; the sign is
                    // applied below, so on release the fling continues at the last frame's speed.
                    velocity = Math.abs(deltaX);
                } else {
                    velocity = Math.abs(deltaY);
                }
                // While an item is being dragged the list does not scroll and the speed is zero,
                // so releasing the drag does not fling. Before the threshold is crossed dragging
                // is false, so the list follows the finger for the first stretch.
                if (itemPressed && dragging) {
                    velocity = 0;
                } else if (horizontal) {
                    if (deltaX < 0) {
                        velocity *= -1;
                    }
                    scrollOffset += deltaX;
                } else {
                    if (deltaY < 0) {
                        velocity *= -1;
                    }
                    scrollOffset += deltaY;
                }
                lastX = x;
                lastY = y;
                // Drag detection runs only when dragging is enabled and the touch began on an
                // item.
                if (dragEnabled && itemPressed) {
                    if (!hasMoved) {
                        if (distanceFromDown(x, y) >= dragThreshold) {
                            hasMoved = true;
                            if (horizontal) {
                                // A horizontal list treats movement mostly across its axis as an
                                // item drag: moving 5 across and 25 down gives about 25.5 ≥ 20 and
                                // 25 > 5, so dragging starts. Moving 25 across and 5 down keeps it
                                // a scroll for the rest of the touch.
                                dragging = Math.abs(y - downY) > Math.abs(x - downX);
                            } else {
                                dragging = Math.abs(x - downX) > Math.abs(y - downY);
                            }

                            if (dragging) {
                                for (DragListener<T> listener : dragListeners) {
                                    listener.onDragStart(touchedItem, x, y);
                                }
                            }
                        }
                    } else {
                        if (dragging) {
                            for (DragListener<T> listener : dragListeners) {
                                listener.onDragMove(touchedItem, x, y);
                            }
                        }
                    }
                }
                // Repositions and reloads every touched frame, even when the finger did not move.
                refresh();
            } else {
                // Fling: move by the speed first, then decay it.
                scrollOffset += velocity;
                velocity *= friction;
                if (scrollOffset > 0 + overscrollLimit) {

                    if (velocity > maxVelocity) {
                        velocity = maxVelocity;
                    }
                    // Past the start the pull grows with the overshoot; the division is on the int
                    // offset, so it moves in whole steps, e.g. an offset of 256 takes 2 off the
                    // speed.
                    velocity -= (float) (scrollOffset / 128);
                }
                if (horizontal) {
                    // Most negative offset before the far end overshoots, e.g. 10 items, size 50,
                    // spacing 50 and width 500 give -(1000 + 0 - 500) = -500.
                    float max_size = ((float) (items.size() * (itemSize + itemSpacing)) + overscrollLimit - width) * -1;
                    if (scrollOffset < max_size) {
                        if (velocity < maxVelocity * -1) {
                            velocity = maxVelocity * -1;
                        }

                        // Pushes back toward max_size, e.g. an offset of -628 adds 128 / 128 = 1
                        // to the speed.
                        velocity += (max_size - scrollOffset) / 128;
                    }
                } else {
                    float max_size = ((float) (items.size() * (itemSize + crossSpacing)) + overscrollLimit - height)
                            * -1;
                    if (scrollOffset < max_size) {
                        if (velocity < maxVelocity * -1) {
                            velocity = maxVelocity * -1;
                        }
                        // The vertical pull at the far end uses 256, half the horizontal strength.
                        velocity += (max_size - scrollOffset) / 256;
                    }
                }
                // While at rest this branch runs every frame with speed 0, so stopFling is called
                // again and again and overrides must allow that; refresh is skipped then.
                if (Math.abs(velocity) < minVelocity) {
                    stopFling();
                } else {
                    refresh();
                }
            }
        }
    }

    @Override
    public void onTap(boolean enabled, float x, float y) {
        super.onTap(enabled, x, y);
    }

    @Override
    public synchronized boolean onTouchDown(int pointer, float x, float y) {
        // A second finger is ignored until the first lifts. The flags are reset even when the
        // touch lands outside the frame.
        if (visible && !touching) {
            hasMoved = false;
            dragging = false;
            if (contains(x, y)) {
                downX = x;
                downY = y;
                pointerId = pointer;
                lastX = x;
                lastY = y;
                // Only the first item in list order that contains the point becomes the touched
                // item; touching the frame with no item under the finger still starts a scroll.
                for (T item : items) {
                    if (item.contains(x, y)) {

                        touchedItem = item;
                        itemPressed = true;
                        for (ClickCallback<T> listener : touchListeners) {
                            listener.onPress(item, x, y, pointer);
                        }
                        break;
                    }
                }
                touching = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean onTouchUp(int pointer, float x, float y) {
        // Only the pointer that began the touch can end it.
        if (visible && touching && pointer == pointerId) {
            if (itemPressed) {
                // The slider's own onTap fires only if the release is still on the item, while
                // listeners always get onTap with that containment result.
                if (distanceFromDown(x, y) < tapSlop) {
                    if (touchedItem.contains(x, y)) {
                        this.onTap(true, x, y);
                    }
                    for (ClickCallback<T> listener : touchListeners) {
                        listener.onTap(touchedItem, touchedItem.contains(x, y), x, y);
                    }
                }
            }
            // Drag listeners get onDragEnd with the same item that received onDragStart.
            if (dragEnabled && dragging) {
                for (DragListener<T> listener : dragListeners) {
                    listener.onDragEnd(touchedItem, x, y);
                }
            }
            // Clearing all touch state here lets the next touch down start fresh and lets update
            // switch to fling on the next frame.
            dragging = false;
            touching = false;
            itemPressed = false;
            touchedItem = null;
            return true;
        }
        return false;
    }

    /**
     * Items are not moved until the next refresh; resetScroll pairs the two.
     */
    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    @Override
    protected void drawItems(Canvas2 canvas) {
        for (int i = 0; i < items.size(); i++) {
            // Skips items that refreshResources has not loaded or has recycled.
            if (!items.get(i).isRecycled()) {
                items.get(i).draw(canvas);
            }
        }
    }

    /**
     * sets a list item index at the position of the center of the slider.
     *
     * @param item the compatible item object
     */
    public void scrollToItem(T item) {
        // Matched by identity; if the item is absent the index stays 0 and the list scrolls to the
        // first item.
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            T timedView = items.get(i);
            if (timedView == item) {
                index = i;
                break;
            }
        }
        if (horizontal) {
            // Solves updateSelected's position formula for the offset that puts this item on
            // center, e.g. center 225, x 0, size 50, spacing 50, index 3 give 225 - 350 = -125.
            scrollOffset = (int) (center - (index * (itemSize + itemSpacing) + itemSize + x));
        } else {
            scrollOffset = (int) (center - (index * (itemSize + crossSpacing) + itemSize + y));
        }
        refresh();
    }

    /**
     * No range check: an index beyond the list still yields an offset and scrolls past the end.
     */
    public void scrollToIndex(int i) {
        if (horizontal) {
            scrollOffset = (int) (center - (i * (itemSize + itemSpacing) + itemSize + x));
        } else {
            scrollOffset = (int) (center - (i * (itemSize + crossSpacing) + itemSize + y));
        }
        refresh();
    }

    /**
     * Order matters: positions must be updated before the load window is checked against them.
     */
    public void refresh() {
        updateSelected();
        refreshResources();
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    protected float distanceFromDown(float x, float y) {
        return (float) Math.sqrt((downX - x) * (downX - x) + (downY - y) * (downY - y));
    }

    protected void stopFling() {
        this.velocity = 0;
    }

    @Override
    protected void resumeItems() {
        // Recycles every item without checking its state, unlike refreshResources.
        for (T item : items) {
            item.recycle();
        }
    }

    @Override
    protected void refreshResources() {
        try {
            if (horizontal) {
                // Load window around the frame, e.g. x 0, width 500, size 50, spacing 50 give -400
                // to 900; inside it items are loaded if recycled, outside they are recycled if
                // loaded.
                float nearLeft = x - preloadCount * (itemSize + itemSpacing);
                float nearRight = x + width + preloadCount * (itemSize + itemSpacing);
                for (T item : items) {
                    if (item.getX() >= nearLeft && item.getX() <= nearRight) {
                        if (item.isRecycled()) {
                            item.load(scene);
                        }
                    } else {
                        if (!item.isRecycled()) {
                            item.recycle();
                        }
                    }
                }
            } else {
                float nearTop = y - preloadCount * (itemSize + crossSpacing);
                float nearBottom = y + height + preloadCount * (itemSize + crossSpacing);
                for (T item : items) {
                    if (item.getY() >= nearTop && item.getY() <= nearBottom) {
                        if (item.isRecycled()) {
                            item.load(scene);
                        }
                    } else {
                        if (!item.isRecycled()) {
                            item.recycle();
                        }
                    }
                }
            }
        } catch (Exception exp) {
            // A failure is logged and swallowed, which ends this pass; the remaining items are
            // handled on the next refresh.
            Log.e(LOG_TAG, "could not update BasicSlider resources", exp);
        }
    }

    /**
     * Fires on every pass while a condition holds, not once per arrival. It measures against the
     * scene's size, not the slider's frame.
     */
    protected void notifyEdges() {
        if (edgeListener != null) {
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                // With a single item it counts as the last, so only onEdgeEnd can fire for it.
                if (i == items.size() - 1) {
                    if (horizontal) {
                        if (item.getX() < scene.getGeometry().getWidth() - halfExtent) {
                            edgeListener.onEdgeEnd(item);
                        }
                    } else {
                        if (item.getY() < scene.getGeometry().getHeight() - halfExtent) {
                            edgeListener.onEdgeEnd(item);
                        }
                    }
                } else if (i == 0) {
                    // The start edge fires when the first item has moved past halfExtent, i.e. the
                    // list has been pulled away from its start.
                    if (horizontal) {
                        if (item.getX() > halfExtent) {
                            edgeListener.onEdgeStart(item);
                        }
                    } else {
                        if (item.getY() > halfExtent) {
                            edgeListener.onEdgeStart(item);
                        }
                    }
                }
            }
        }
    }

    public void resetScroll() {
        setScrollOffset(0);
        refresh();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

}
