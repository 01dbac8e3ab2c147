/*
 * Turns a child list's drag callbacks into touch events on the owning NestedList, always as
 * pointer 0. Drag start and drag move both call onTouchDown, and drag end calls onTouchUp. The
 * forward methods ignore their item argument.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.engine.input.ItemContainer;

class NestedTouchForwarder implements DragListener {
    final NestedList owner;

    NestedTouchForwarder(NestedList nestedList) {
        owner = nestedList;
    }

    @Override
    public void onDragEnd(ItemContainer item, float x, float y) {
        // A drag end ends the parent's touch, while drag start and move both start one.
        forwardRelease((Loadable) item, x, y);
    }


    public void forwardPress(Loadable item, float x, float y) {
        owner.onTouchDown(0, x, y);
    }

    @Override
    public void onDragStart(ItemContainer item, float x, float y) {
        forwardHold((Loadable) item, x, y);
    }

    public void forwardHold(Loadable item, float x, float y) {
        owner.onTouchDown(0, x, y);
    }

    @Override
    public void onDragMove(ItemContainer item, float x, float y) {
        forwardPress((Loadable) item, x, y);
    }

    public void forwardRelease(Loadable item, float x, float y) {
        owner.onTouchUp(0, x, y);
    }
}
