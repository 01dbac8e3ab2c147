/*
 * Lets several items be grabbed and moved by separate pointers at the same time. Items sit in
 * fixed slots. order lists slot indices from front to back with active slots first, and is used to
 * hit-test touches front first and to draw back to front. A touch down binds the first free item
 * under the pointer to that pointer id and records the offset to the item's corner.
 * updatePositions then moves each bound item with its pointer, and touch up releases the binding.
 */
package ir.bratevan.frameroid.sprite;

import java.lang.reflect.Array;

import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.storage.Settings;

public class TouchDispatcher2<T extends ItemContainer> implements TouchListener {
    public final int capacity;
    public final int[] order;
    public final boolean[] active;
    private final T[] targets;
    private final int[] pointerIds;
    private final float[] offsetX;
    private final float[] offsetY;

    /**
     * The order array comes from the caller and is filled in place. It must have at least
     * maxTouchPoints entries, and the caller's reference stays shared with this object.
     */
    public TouchDispatcher2(int maxTouchPoints, Class<T> clazz, int[] order) {
        targets = (T[]) Array.newInstance(clazz, maxTouchPoints);
        active = new boolean[maxTouchPoints];
        pointerIds = new int[maxTouchPoints];
        capacity = maxTouchPoints;
        offsetX = new float[maxTouchPoints];
        offsetY = new float[maxTouchPoints];
        this.order = order;

        for (int i = 0; i < maxTouchPoints; i++) {
            pointerIds[i] = -1;
            offsetX[i] = 0;
            offsetY[i] = 0;
            this.order[i] = i;
        }
    }

    /**
     * Performs a stable partition of order: active slots move to the front and keep their relative
     * order. For example, order [0,1,2,3] with slots 1 and 3 active becomes [1,3,0,2].
     */
    private void bringActiveToFront() {
        int j = 0;
        for (int i = 0; i < order.length; i++) {
            if (!active[order[i]]) {
                continue;
            }
            int swap = order[i];
            for (int k = i; k >= j + 1; k--) {
                order[k] = order[k - 1];
            }
            order[j] = swap;
            j++;
        }
    }

    public void updatePositions(Settings settings) {
        for (int i = 0; i < capacity; i++) {
            // Slots with pointer id -1 are not held and stay where they are.
            if (pointerIds[i] == -1) {
                continue;
            }
            T current = targets[i];
            int pointerId = pointerIds[i];
            current.setPosition(settings.getPointerX(pointerId) + offsetX[i], settings.getPointerY(pointerId) + offsetY[i]);
        }
    }

    public void draw(Canvas2 graphics) {
        // Draw in reverse order so the front-most item ends up on top.
        for (int i = capacity - 1; i >= 0; i--) {
            T item = targets[order[i]];
            if (item == null) continue;

            item.draw(graphics);
        }
    }

    public void remove(T item) {
        // Only remove - don't change order.
        for (int i = 0; i < capacity; i++) {
            T t = targets[i];
            if (t != item) {
                continue;
            }

            // Clearing the slot also releases any pointer bound to it, so a later touch up for
            // that pointer finds nothing.
            synchronized (targets) {
                targets[i] = null;
                active[i] = false;
                pointerIds[i] = -1;
            }
            break;
        }
    }

    /**
     * add replaces whatever is in the slot without clearing its pointer binding, then groups the
     * active slots at the front again.
     */
    public void add(T hudItem, int index, boolean enabled) {
        synchronized (targets) {
            targets[index] = hudItem;
            active[index] = enabled;
            bringActiveToFront();
        }
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        for (int i = 0; i < capacity; i++) {
            int dispatchIndex = order[i];
            T current = targets[dispatchIndex];
            // Empty slots, items not under the point, and items already held by another pointer
            // are skipped, so each item follows at most one pointer.
            if (current == null || !current.contains(x, y) || pointerIds[dispatchIndex] != -1) {
                continue;
            }

            current.onDrag(x, y);
            // Move the touched item to the front of the order.
            int temp = order[0];
            // Entries shift back one place until the touched slot is reached. For example, order
            // [2,0,1] with slot 1 touched becomes [1,2,0].
            for (int k = 1; (k < capacity) && (temp != dispatchIndex); k++) {
                int last = temp;
                temp = order[k];
                order[k] = last;
            }
            order[0] = temp;

            // Regrouping can move the touched slot behind the active ones if its own slot is
            // inactive.
            bringActiveToFront();
            pointerIds[dispatchIndex] = id;
            // For example, an item at (100,200) touched at (130,260) stores offset (-30,-60), so
            // it keeps the same grab point as it follows the pointer.
            offsetX[dispatchIndex] = current.getX() - x;
            offsetY[dispatchIndex] = current.getY() - y;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int i, float x, float y) {
        // Every slot bound to that pointer is released and its item stays where it was last
        // placed. The method always returns false.
        for (int j = 0; j < capacity; j++) {
            if (pointerIds[j] != i) {
                continue;
            }
            pointerIds[j] = -1;
        }
        return false;
    }
}
