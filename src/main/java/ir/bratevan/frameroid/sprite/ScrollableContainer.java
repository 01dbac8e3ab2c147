/*
 * Lets touched items be dragged. On pointer down it records the item's offset from the finger. On
 * each event it moves every focused item under its pointer while keeping that offset. On release
 * it drops the offsets. Both offset maps and the inherited sprites map are keyed by pointer id.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.ItemContainer;
import ir.bratevan.frameroid.storage.Settings;

import java.util.HashMap;
import java.util.Map;

public class ScrollableContainer<T extends ItemContainer> extends TouchDispatcher<T> {

    /**
     * Per pointer id, the sprite position minus the touch position at the moment of pointer down.
     */
    Map<Integer, Float> offsetsX = new HashMap<>();
    Map<Integer, Float> offsetsY = new HashMap<>();

    /**
     * A release clears the stored offsets for that pointer.
     */
    @Override
    protected void dispatchRelease(int pointerId, float x, float y, T sprite) {
        super.dispatchRelease(pointerId, x, y, sprite);
        offsetsX.remove(pointerId);
        offsetsY.remove(pointerId);
    }

    @Override
    protected void dispatchDown(int pointerId, T sprite, float x, float y) {
        super.dispatchDown(pointerId, sprite, x, y);
        // With a sprite at x 100 and a touch at 130, the offset is -30. A pointer later at 150
        // then puts the sprite at 120, keeping the grabbed spot under the finger.
        offsetsX.put(pointerId, sprite.getX() - x);
        offsetsY.put(pointerId, sprite.getY() - y);
    }

    @Override
    public void handleEvent(Settings event) {
        // Only focused sprites follow their pointer; the rest stay where they are.
        for (Integer index : sprites.keySet()) {
            T sprite = sprites.get(index);
            if (sprite.isFocused()) {
                sprite.setPosition(event.getPointerX(index) + offsetsX.get(index), event.getPointerY(index) + offsetsY.get(index));
            }
        }
    }
}
