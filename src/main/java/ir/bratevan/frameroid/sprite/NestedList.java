/*
 * A snapping slider whose items must themselves be ScrollList instances laid out in the other
 * orientation. Every add overload casts the item to ScrollList and attaches a
 * NestedTouchForwarder, so drags inside a child drive this list's own touch handling. A child with
 * the same orientation causes a RuntimeException, but only after it has already been added.
 */
package ir.bratevan.frameroid.sprite;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.widget.slider.SnappingSlider;

public class NestedList extends SnappingSlider {
    private static final String TAG = NestedList.class.getName();
    boolean rotated = false;

    public NestedList(float x, float y, float width, float height, float itemSize, float itemSpacing, Renderer loader, boolean horizontal, boolean active, boolean enabled, float speed) {
        // The enabled and speed parameters are not used. The remaining superclass arguments are
        // fixed values, and friction is overwritten to 0.85 right after.
        super(x, y, width, height, itemSize, itemSpacing, loader, horizontal, active, ScaleHelper.toPixels(20),
                2, 20, false);
        friction = 0.85f;
    }

    private void checkOrientation(ScrollList scrollList) {
        if (isHorizontal() == scrollList.isHorizontal()) {
            throw new RuntimeException("Both parent and child can't be horizontal or vertical at the same time");
        }
    }

    @Override
    public void add(int id, Loadable item) {
        insertNested(id, (ScrollList) item);
    }

    public void insertNested(int id, ScrollList item) {
        super.addItemAt(id, item);
        item.addDragListener(new NestedTouchForwarder(this));
        checkOrientation(item);
    }

    @Override
    public void addItemAt(int id, Loadable item) {
        insertNested(id, (ScrollList) item);
    }

    @Override
    public void add(Loadable item) {
        appendNested((ScrollList) item);
    }

    public void appendNested(ScrollList scrollList) {
        super.addItem(scrollList);
        scrollList.addDragListener(new NestedTouchForwarder(this));
        checkOrientation(scrollList);
    }

    @Override
    public void addItem(Loadable item) {
        appendNested((ScrollList) item);
    }

    @Override
    protected void stopFling() {
        super.stopFling();
        // center moves back by 90 units in pixels only on the first fling stop. The rotated flag
        // keeps later stops from shifting it again.
        if (!rotated) {
            center -= ScaleHelper.toPixels(90);
            rotated = true;
        }
    }
}
