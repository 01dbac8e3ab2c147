/*
 * A snapping slider that places its items from a scroll offset, selects the item nearest to
 * center, and moves the offset on each update by finger movement or by a decaying fling. update
 * holds the object's lock. While touching, it compares the pointer with its last position, then
 * either scrolls or starts dragging the touched item across the list, and notifies drag listeners.
 * Otherwise it applies velocity and friction, with a spring back from both ends. Item coordinates
 * are written only in updateSelected.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.storage.Settings;
import ir.bratevan.frameroid.widget.slider.ItemSelectListener;
import ir.bratevan.frameroid.widget.slider.SnappingSlider;

public class ScrollList<T extends Loadable> extends SnappingSlider<T> {
    public ScrollList(float x, float y, float scaleX, float scaleY, float itemSize, float itemSpacing, Renderer loader, boolean horizontal, boolean enabled, float speed, float overScroll, float friction, boolean dragEnabled) {
        super(x, y, scaleX, scaleY, itemSize, itemSpacing, loader, horizontal, enabled, speed, overScroll, friction, dragEnabled);
    }

    @Override
    protected void updateSelected() {
        // The best distance starts at twice the spacing, so an item is selected only within that
        // distance of center. If no item is that close, the selection stays unchanged.
        float currentSelectedDistance = itemSpacing * 2;
        Loadable currentSelectedItem = null;
        for (int i = 0; i < items.size(); i++) {
            Loadable currentItem;
            float shownTime;
            float itemSpace;
            float itemLeft;
            float itemTop;
            float currentDistance;
            if (horizontal) {
                currentItem = items.get(i);
                // Along the list, item i sits one itemSize past its slot. For example, offset -50,
                // itemSize 100 and spacing 20 put item 2 at -50 + 240 + 100 = 290, before x is
                // added.
                shownTime = (scrollOffset + (i * (itemSize + itemSpacing)) + itemSize);
                itemLeft = shownTime + x;
                // shownTime is reused to hold crossSpacing, which centres the item across the
                // height. For example, height 300 and crossSpacing 100 put the item's top 100
                // below y.
                shownTime = crossSpacing;

                float justUpdateItemPosition = (height - shownTime) / 2;
                itemTop = y + justUpdateItemPosition;
                currentItem.setX(itemLeft);
                currentItem.setY(itemTop);
                currentDistance = Math.abs(itemLeft - center);

                if (currentSelectedDistance > currentDistance) {
                    currentSelectedDistance = currentDistance;
                    currentSelectedItem = currentItem;
                }

            } else {
                shownTime = x;
                // In the vertical case, the cross position uses itemSpacing and the step along the
                // list uses itemSize plus crossSpacing, the reverse of the horizontal case.
                itemSpace = (width - itemSpacing) / 2;
                itemLeft = shownTime + itemSpace;
                float itemOffset = (scrollOffset + (i * (itemSize + crossSpacing)) + itemSize);
                itemTop = y + itemOffset;
                currentItem = items.get(i);

                currentItem.setX(itemLeft);
                currentItem.setY(itemTop);
                currentDistance = Math.abs(itemTop - center);

                if (currentSelectedDistance > currentDistance) {
                    currentSelectedDistance = currentDistance;
                    currentSelectedItem = currentItem;
                }

            }
        }
        // The listener fires only when the nearest item differs from lastSnapped, so repeated
        // updates at rest do not repeat the callback.
        if (currentSelectedItem != null && selectListener != null && currentSelectedItem != lastSnapped) {
            ((ItemSelectListener) selectListener).onItemSelected(currentSelectedItem);
            lastSnapped = (T) currentSelectedItem;

        }
    }

    @Override
    public synchronized void update(Settings data) {
        // An invisible list neither scrolls nor flings.
        if (!visible) {
            return;
        }

        if (touching) {

            float x = data.getPointerX(pointerId);
            float y = data.getPointerY(pointerId);

            // easyMove and hardMove are the x and y changes since the last update. Which one
            // scrolls depends on orientation.
            float easyMove = x - lastX;
            float hardMove = y - lastY;

            if (horizontal){
                // velocity holds only the magnitude here; its sign is restored further down.
                velocity = Math.abs(easyMove);
                // Movement across the list outweighs movement along it: stop scrolling and drag the touched item.
                if (Math.abs(hardMove) > Math.abs(easyMove)){
                    velocity = 0;
                    hasMoved = true;
                    dragging = true;

                    itemPressed = true;

                    for (DragListener dragListener : dragListeners){
                        // Listeners get the previous pointer position, because the move is
                        // subtracted back out. This check runs on every touching update, so
                        // onDragStart can be sent many times in one gesture.
                        dragListener.onDragStart(touchedItem, x - easyMove, y - hardMove);
                    }
                }
            } else {
                velocity = Math.abs(hardMove);
                // Movement across the list outweighs movement along it: stop scrolling and drag the touched item.
                if (Math.abs(easyMove) > Math.abs(hardMove)){
                    velocity = 0;
                    hasMoved = true;
                    dragging = true;

                    itemPressed = true;

                    for (DragListener dragListener : dragListeners){
                        dragListener.onDragStart(touchedItem, x - easyMove, y - hardMove);
                    }
                }
            }

            // If an item has been pressed and we're dragging, don't move the list.
            // Else, calculate which direction to move.
            if (itemPressed && dragging){
                velocity = 0;
            } else {

                if (horizontal){
                    // velocity takes its sign from the move. For example, a move of -6 scrolls by
                    // -6 and leaves velocity at -6, ready for a fling after release.
                    if (easyMove < 0){
                        velocity *= -1;
                    }
                    scrollOffset += easyMove;
                } else {
                    if (hardMove < 0){
                        velocity *= -1;
                    }
                    scrollOffset += hardMove;
                }

            }

            // Saving the pointer after moving makes the next update measure only new movement.
            lastX = x;
            lastY = y;

            // Start/Stop dragging.
            if (dragEnabled){
                if (!hasMoved){
                    // The drag direction is decided once per gesture, when the pointer first gets
                    // one unit from the down point. hasMoved then fixes that choice, and later
                    // updates only send onDragMove.
                    if (distanceFromDown(x, y) >= ScaleHelper.toPixels(1)){
                        hasMoved = true;
                        boolean shouldDrag;
                        if (horizontal){
                            shouldDrag = Math.abs(y - downY) > Math.abs(x - downX);
                        } else {
                            shouldDrag = Math.abs(x - downX) > Math.abs(y - downY);
                        }
                        dragging = shouldDrag;

                        if (dragging){
                            for (DragListener dragListener : dragListeners){
                                dragListener.onDragStart(touchedItem, x, y);
                            }
                        }
                    }
                } else {
                    if (dragging){
                        for (DragListener dragListener : dragListeners){
                            dragListener.onDragMove(touchedItem, x, y);
                        }
                    }
                }
            }

            refresh();

        } else {
            // FLING

            scrollOffset += velocity;
            // Each fling step multiplies velocity by friction: 10 with friction 0.85 becomes 8.5.
            velocity *= friction;
            // Past the top overscroll limit, velocity is capped and then pulled back by
            // offset/128. For example, an offset of 256 subtracts 2 per step.
            if (scrollOffset > 0 + overscrollLimit){ // Check upper bound, how much above 0 we're going.
                if (velocity > maxVelocity) {
                    velocity = maxVelocity;
                }
                velocity -= scrollOffset / 128;
            }

            if (horizontal){

                // The lowest allowed offset is minus the content length plus overscroll, less the
                // viewport. For example, 10 items of 100 with spacing 20, overscroll 50 and width
                // 600 give -(1200 + 50 - 600) = -650.
                float totalListLength = ((items.size() * (itemSize + itemSpacing) + overscrollLimit) - width) * -1;

                if (scrollOffset < totalListLength){

                    if (velocity < maxVelocity * -1){
                        velocity = maxVelocity * -1; // Limit the lower bounds of the slider to max velocity.
                    }
                    // Below that limit, the gap raises velocity by gap/128. The vertical case
                    // divides by 256, so it returns more slowly.
                    velocity += (totalListLength - scrollOffset) / 128;
                }

            } else {

                float totalListLength = ((items.size() * (itemSize + crossSpacing) + overscrollLimit) - height) * -1;

                if (scrollOffset < totalListLength){

                    if (velocity < maxVelocity * -1){
                        velocity = maxVelocity * -1; // Limit the lower bounds of the slider to max velocity.
                    }

                    velocity += (totalListLength - scrollOffset) / 256;
                }

            }

            // Once the speed drops below minVelocity, the fling ends through stopFling instead of
            // refreshing.
            if (Math.abs(velocity) < minVelocity){
                stopFling();
            } else {
                refresh();
            }

        }
    }

};
