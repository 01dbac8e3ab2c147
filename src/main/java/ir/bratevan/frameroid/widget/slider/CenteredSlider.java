package ir.bratevan.frameroid.widget.slider;

import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;

public class CenteredSlider<T extends Loadable> extends SnappingSlider<T> {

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
    public CenteredSlider(float x, float y, float width, float height, float itemSpacing, float crossSpacing,
                          Renderer scene, boolean dragEnabled, boolean horizontal, float itemSize, float maxOverScroll,
                          float flingStopTime, boolean feedbackEnabled) {
        super(x, y, width, height, itemSpacing, crossSpacing, scene, dragEnabled, horizontal, itemSize,
                maxOverScroll, flingStopTime, feedbackEnabled);
    }

    /**
     * override this to implement other snapping types
     */
    @Override
    protected void updateSelected() {

        // Only items within two item spacings of center can become the selection. Otherwise
        // nothing is picked on this pass.
        float distance = itemSpacing * 2f;
        float currentDistance;
        T closest = null;

        for (int i = 0; i < items.size(); i++) {

            T item;
            if (horizontal) {
                item = items.get(i);

                // This is the same axis formula as BasicSlider, so scrollToIndex still lands items
                // on center.
                float offset = (scrollOffset + i * (itemSize + itemSpacing)) + itemSize;
                float newX = offset + x;

                // Unlike BasicSlider, this also centers each item across the slider using its own
                // height.
                float newY = y + (height - item.getHeight()) / 2f;
                item.setX(newX);
                item.setY(newY);

                currentDistance = Math.abs(newX - center);
                if (distance > currentDistance) {
                    distance = currentDistance;
                    closest = item;
                }
            } else {

                float offset = (scrollOffset + i * (itemSize + crossSpacing)) + itemSize;
                float newY = y + offset;

                item = items.get(i);
                // In the vertical case, each item is centered across the slider by its own width.
                float newX = x + (width - item.getWidth()) / 2f;

                item.setX(newX);
                item.setY(newY);

                currentDistance = Math.abs(newY - this.center);
                if (distance > currentDistance) {
                    distance = currentDistance;
                    closest = item;
                }
            }
        }

        if (closest != null) {
            if (selectListener != null) {
                // This fires only when the nearest item changes. lastSnapped is updated only while
                // a listener is set.
                if (closest != lastSnapped) {
                    selectListener.onItemSelected(closest);
                    lastSnapped = closest;
                }
            }
        }
        // This runs after every item has its new position, because edges are judged from those
        // positions.
        notifyEdges();
    }
}
