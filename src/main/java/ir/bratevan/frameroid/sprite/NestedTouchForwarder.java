package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.engine.input.ItemContainer;

/**
 * Turns a child list's drag callbacks into touch calls on the parent, always as pointer 0.
 */
class NestedTouchForwarder implements DragListener {
    final NestedList owner;

    NestedTouchForwarder(NestedList nestedList) {
        owner = nestedList;
    }

    @Override
    public void onPress(ItemContainer item, float x, float y) {
        // A press ends the parent's touch, while hold and release both start one.
        forwardRelease((Loadable) item, x, y);
    }


    public void forwardPress(Loadable item, float x, float y) {
        owner.onTouchDown(0, x, y);
    }

    @Override
    public void onHold(ItemContainer item, float x, float y) {
        forwardHold((Loadable) item, x, y);
    }

    public void forwardHold(Loadable item, float x, float y) {
        owner.onTouchDown(0, x, y);
    }

    @Override
    public void onRelease(ItemContainer item, float x, float y) {
        forwardPress((Loadable) item, x, y);
    }

    public void forwardRelease(Loadable item, float x, float y) {
        owner.onTouchUp(0, x, y);
    }
}
