/*
 * Routes pointer events to the items it holds. onTouchDown gives the touch to the first visible
 * item, in list order, that contains the point. It records that item under the pointer id and
 * calls onDrag and each listener's onPress. onTouchUp looks up the id, drops it, and reports the
 * release with a fresh hit test.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.core.TouchListener;

import java.util.HashMap;
import java.util.Map;

public class TouchDispatcher<T extends ItemContainer> extends SpriteContainer<T> implements TouchListener {

    private static final String TAG = TouchDispatcher.class.getName();
    /**
     * Maps each pointer id to the item it pressed. A second down on the same id replaces the
     * entry.
     */
    Map<Integer, T> sprites = new HashMap<>();

    protected void dispatchRelease(int id, float x, float y, T wrapper) {
        // For example, a press at (50,50) released at (200,200), outside the item, gives hit false
        // to onTap and to every listener.
        boolean hit = wrapper.contains(x, y);
        wrapper.onTap(hit, x, y);
        for (ClickCallback<T> l : listeners) {
            l.onTap(wrapper, hit, x, y);
        }
    }

    protected void dispatchDown(int id, T wrapper, float x, float y) {
        sprites.put(id, wrapper);
        wrapper.onDrag(x, y);
        for (ClickCallback<T> l : listeners) {
            l.onPress(wrapper, x, y, id);
        }
    }

    public void handleEvent(Settings settings) {
    }


    public void draw(Canvas2 canvas) {
        for (ItemContainer a : items) {
            a.draw(canvas);
        }
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        for (ItemContainer element : items) {
            if (element.contains(x, y) && element.isVisible()) {
                dispatchDown(id, (T) element, x, y);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int id, float x, float y) {
        boolean hit = sprites.containsKey(id);
        if (hit)
            dispatchRelease(id, x, y, sprites.remove(id));
        return hit;
    }

}
