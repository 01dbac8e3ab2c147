package ir.bratevan.frameroid.widget.slider;

import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;

/**
 * After a fling slows down, this nudges the nearest item toward center in steps of minVelocity,
 * then records it as the snapped item.
 */
public class SnappingSlider<T extends Loadable> extends BasicSlider<T> {

    protected T snappedItem = null;

    /**
     * constructor
     *
     * @param x               x position
     * @param y               y position
     * @param width           width of this widget
     * @param height          height of this widget
     * @param itemSpacing     spacing between items
     * @param crossSpacing    the margin from the cross when horizontal is true or y if horizontal is false
     * @param scene           parent scene
     * @param dragEnabled     set true to enable dragging and allow slide to change event
     * @param horizontal      orientation, horizontal means the list is horizontal
     * @param itemSize        size of each item
     * @param maxOverScroll   set over scroll fling factor. the more this value you set the more spinning is possible
     * @param flingStopTime   set fling stop time. more is slower, less is faster
     * @param feedbackEnabled set true to enable feedback
     */
    public SnappingSlider(float x, float y, float width, float height, float itemSpacing, float crossSpacing,
                          Renderer scene, boolean dragEnabled, boolean horizontal,
                          float itemSize, float maxOverScroll,
                          float flingStopTime, boolean feedbackEnabled) {
        super(x, y, width, height, itemSpacing, crossSpacing, scene, dragEnabled, horizontal,
                feedbackEnabled);

        this.itemSize = itemSize;
        if (horizontal) {
            // For example, maxOverScroll 2 and spacing 10 allow 20 px beyond either end.
            overscrollLimit = maxOverScroll * itemSpacing;
        } else {
            overscrollLimit = maxOverScroll * crossSpacing;
        }
        // This value serves as the stop threshold, the snap step and the snap tolerance.
        this.minVelocity = flingStopTime;
    }

    @Override
    protected void stopFling() {
        // This starts above any on-screen distance, so the first item always becomes closest. With
        // no items it stays here, and the slider halts with nothing snapped.
        float distance = 2.1474836E9f;
        float currentDistance;
        float centerDistance = 2.1474836E9f;
        T closest = null;
        if (horizontal) {
            for (T item : items) {
                currentDistance = center - item.getX();
                // With a strict comparison, ties keep the earlier item.
                if (Math.abs(currentDistance) < distance) {
                    distance = Math.abs(currentDistance);
                    centerDistance = currentDistance;
                    closest = item;
                }
            }
        } else {
            for (T item : items) {
                currentDistance = center - item.getY();
                if (Math.abs(currentDistance) < distance) {
                    distance = Math.abs(currentDistance);
                    centerDistance = currentDistance;
                    closest = item;
                }
            }
        }
        // If the item is too far, the list steps toward center and the snapped item is cleared.
        // Velocity stays at ±minVelocity, so after friction the next update calls stopFling again.
        if (closest != null && distance > minVelocity) {
            snappedItem = null;
            if (centerDistance > 0) {
                velocity = minVelocity;
            } else {
                velocity = -1 * minVelocity;
            }
            scrollOffset += velocity;
            refresh();
        } else {
            // Within tolerance, the item snaps and motion halts.
            snappedItem = closest;
            this.velocity = 0;
        }
    }

    public boolean isStopped() {
        // This is true only when there is no fling and no touch.
        return velocity == 0 && !touching;
    }

    public T getSnappedItem() {
        return snappedItem;
    }

    public float getItemCenter() {
        // For example, horizontally with x 0, width 300 and spacing 10, center is 145 and this
        // returns 150.
        return center + itemSpacing / 2f;
    }
}
