package ir.bratevan.frameroid.widget.slider;

import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;

public class TouchSlider<T extends Loadable> extends BasicSlider<T> {

    /**
     * constructor
     *
     * @param x            x position
     * @param y            y position
     * @param width        width of this widget
     * @param height       height of this widget
     * @param itemSpacing  spacing between items
     * @param crossSpacing the margin from the cross when horizontal is true or y if horizontal is false
     * @param scene        parent scene
     * @param dragEnabled  set true to enable dragging and allow slide to change event
     * @param horizontal   orientation, horizontal means the list is horizontal
     */
    public TouchSlider(float x, float y, float width, float height, float itemSpacing,
                       float crossSpacing, Renderer scene, boolean dragEnabled, boolean horizontal,
                       boolean feedbackEnabled) {
        super(x, y, width, height, itemSpacing, crossSpacing, scene, dragEnabled, horizontal,
                feedbackEnabled);
    }

    @Override
    public synchronized boolean onTouchDown(int pointer, float x, float y) {
        // A second pointer is ignored while one touch is active.
        if (visible && !touching) {

            hasMoved = false;
            dragging = false;

            if (contains(x, y)) {

                downX = x;
                downY = y;

                pointerId = pointer;

                lastX = x;
                lastY = y;

                for (T item : items) {
                    // The first item in list order that contains the point wins.
                    if (item.contains(x, y)) {
                        touchedItem = item;

                        itemPressed = true;

                        for (ClickCallback<T> listener : touchListeners) {
                            listener.onPress(item, x, y, pointer);
                        }
                        // The pressed item also gets onDrag with the down point.
                        touchedItem.onDrag(x, y);
                        break;
                    }
                }
                // The touch is consumed whenever it falls inside the bounds, even if no item was
                // hit, so scrolling can start from empty space.
                touching = true;
                return true;
            }

        }
        return false;
    }

    @Override
    public synchronized boolean onTouchUp(int pointer, float x, float y) {
        // Only the pointer that started the touch can end it.
        if (visible && touching && pointer == pointerId) {

            if (itemPressed) {

                if (distanceFromDown(x, y) < tapSlop) {
                    if (touchedItem.contains(x, y)) {
                        touchedItem.onTap(true,x, y);
                    }
                    for (ClickCallback<T> listener : touchListeners) {
                        listener.onTap(touchedItem, touchedItem.contains(x, y), x, y);
                    }
                }else{
                    // Past the slop, the item still gets onTap without a containment check, and
                    // listeners get no onTap.
                    touchedItem.onTap(true,x, y);
                }
            }
            if (dragEnabled && dragging) {
                for (DragListener<T> listener : dragListeners) {
                    listener.onDragEnd(touchedItem, x, y);
                }
            }
            // This resets the state so the next onTouchDown passes the !touching check.
            dragging = false;
            touching = false;
            itemPressed = false;
            touchedItem = null;
            return true;

        }
        return false;
    }


}
