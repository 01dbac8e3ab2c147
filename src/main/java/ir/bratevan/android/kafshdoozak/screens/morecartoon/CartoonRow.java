/*
 * Draws one horizontal row of showcase items and routes touches to them. Items are placed left to
 * right at draw time, skipping null entries but keeping their slots. A drag picks the item under
 * the pointer, and a later tap is forwarded to that item. load and recycle pass through to every
 * item and flip the flag that isRecycled reports.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

import ir.bratevan.android.kafshdoozak.screens.showcase.ShowcaseView;
import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

import java.util.List;

public class CartoonRow extends TouchableView implements Loadable {

    private List<ShowcaseView> items;
    private static final int LEFT_MARGIN = (int) ScaleHelper.toPixels(55);
    private static final int ITEM_SPACING = (int) ScaleHelper.toPixels(20);
    public static final int ROW_WIDTH = (int) ScaleHelper.toPixels(1000);
    public static final int ROW_HEIGHT = (int) ScaleHelper.toPixels(242);

    private ShowcaseView touchedItem;
    /**
     * True after construction and after recycle, false after load; isRecycled returns it directly.
     */
    private boolean active = true;

    public CartoonRow(List<ShowcaseView> items) {
        this.items = items;
        width = ROW_WIDTH;
        height = ROW_HEIGHT;
    }

    public List<ShowcaseView> getItems() {
        return items;
    }

    @Override
    public void onDrag(float x, float y) {
        // Hit tests use the positions set by the last draw. A drag outside every item clears the
        // target, so a following tap goes nowhere.
        this.touchedItem = findItemAt(x, y);
        if (this.touchedItem != null) {
            touchedItem.onDrag(x, y);
        }
    }

    @Override
    public void load(Renderer renderer) {
        for (ShowcaseView item : items) {
            if (item != null) {
                item.load(renderer);
            }
        }
        active = false;
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        for (int i = 0; i < items.size(); i++) {
            ShowcaseView item = items.get(i);
            if (item != null) {
                // Slot i sits at x + LEFT_MARGIN + i * (item width + ITEM_SPACING). In unscaled
                // units, with a margin of 55, spacing 20 and item width 300, the item at i = 2
                // lands at x + 695. A null slot still counts toward i and leaves a gap.
                item.setPosition(x + LEFT_MARGIN + (item.getWidth() + ITEM_SPACING) * i, y);
                item.draw(canvas);
            }
        }
    }

    @Override
    public void onTap(boolean isContained, float itemX, float itemY) {
        // Taps go to the item chosen by the most recent drag, not to a fresh hit test.
        if (this.touchedItem != null) {
            this.touchedItem.onTap(isContained, itemX, itemY);
        }
    }

    public ShowcaseView findItemAt(float x, float y) {
        for (ShowcaseView item : items) {
            if (item != null && item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void recycle() {
        for (ShowcaseView item : items) {
            if (item != null) {
                item.recycle();
            }
        }
        active = true;
    }

    @Override
    public boolean isRecycled() {
        return active;
    }
}
