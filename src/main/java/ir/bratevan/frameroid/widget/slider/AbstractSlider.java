/*
 * Keeps an ordered list of loadable items laid out along one axis of a rectangular frame, plus
 * listener lists and layout values for subclasses. The constructor derives the visible count, the
 * cross-axis offset and the center line from the frame size and spacings. Each added item is
 * placed in the slot after the current last one. draw paints the frame and then hands off to the
 * subclass's drawItems. load and recycle call the subclass hooks refreshResources and resumeItems
 * and flip the enabled flag, which isRecycled reports.
 */
package ir.bratevan.frameroid.widget.slider;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.engine.input.Activatable;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.engine.input.DragListener;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;

import java.util.ArrayList;
import java.util.List;

/**
 * a base abstract for more complex sliders
 */
public abstract class AbstractSlider<T extends Loadable> extends TouchableView implements Activatable<T>,
        Loadable {

    protected List<T> items;

    protected List<DragListener<T>> dragListeners;

    protected ItemSelectListener<T> selectListener;
    protected EdgeListener<T> edgeListener;
    protected List<ClickCallback<T>> touchListeners = null;

    protected float itemSpacing, crossSpacing;
    protected int backgroundColor = -1;
    /**
     * Fifty scaled pixels truncated to a whole number; the constructor computes visibleCount from
     * whatever value this holds when it runs.
     */
    protected float itemSize = (int) ScaleHelper.toPixels(50);
    /**
     * Shifts every item along the scroll axis; being an int, float amounts added to it with += are
     * truncated toward zero.
     */
    protected int scrollOffset = 0;
    protected boolean enabled = true;
    protected Renderer scene;
    protected int visibleCount;
    protected float center;
    protected float crossOffset;
    private float halfCrossGap;
    private boolean horizontalLayout;


    public AbstractSlider(float x, float y, float width,
                          float height, float itemSpacing, float crossSpacing,
                          Renderer scene, boolean horizontal) {
        setPosition(x, y);
        setSize(width, height);
        items = new ArrayList<>();
        touchListeners = new ArrayList<>();
        dragListeners = new ArrayList<>();
        this.itemSpacing = itemSpacing;
        this.crossSpacing = crossSpacing;
        this.scene = scene;
        this.horizontalLayout = horizontal;

        // Only the field for the chosen orientation is set here: crossOffset stays 0 for vertical
        // sliders and halfCrossGap stays 0 for horizontal ones.
        if (horizontal) {
            // One more than the number of whole slots that fit, e.g. width 500, item size 50 and
            // spacing 50 give 500 / 100 + 1 = 6.
            visibleCount = (int) (width / (itemSize + itemSpacing) + 1);
            crossOffset = (height - crossSpacing) / 2f;
            // Center line of the scroll axis moved back by half a gap, e.g. x 0, width 500,
            // spacing 50 give 225.
            center = x + (width / 2f) - (itemSpacing / 2f);
        } else {
            visibleCount = (int) (height / (itemSize + crossSpacing) + 1);
            halfCrossGap = (width - itemSpacing) / 2f;
            center = y + (height / 2f) - (crossSpacing / 2f);
        }
    }


    private void positionItem(T item) {
        float posX, posY;
        if (horizontalLayout) {
            // Slot after the current last item: with no items the item sits at x + itemSize, and
            // each further one is itemSize + itemSpacing beyond it, the same formula
            // BasicSlider.updateSelected uses at zero scroll.
            float offset = itemSize + (items.size() * (itemSize + itemSpacing));
            posX = offset + x;
            posY = y + crossOffset;
        } else {
            posX = x + halfCrossGap;
            posY = itemSize + (items.size() * (itemSize + crossSpacing)) + y;
        }
        item.setPosition(posX, posY);
    }

    /**
     * remove item from index
     *
     * @param i the index of the item
     */
    public void removeItemAt(int i) {
        // The remaining items keep their positions until a subclass repositions them; an index
        // outside the list makes ArrayList throw.
        items.remove(i);
    }

    @Override
    public void add(int i, T item) {
        addItemAt(i, item);
    }

    /**
     * adds a loadable item at the index
     *
     * @param i
     * @param item
     */
    public void addItemAt(int i, T item) {
        // The position comes from the current item count, not from i, so an item inserted mid-list
        // gets the end slot until it is repositioned.
        positionItem(item);
        item.setSize(itemSpacing, crossSpacing);
        items.add(i, item);
    }

    /**
     * After load isRecycled reports false; recycle sets it back to true, and a new slider starts
     * out true.
     */
    @Override
    public void load(Renderer renderer) {
        // load the items
        refreshResources();
        // mark this slider as loaded
        enabled = false;
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (isVisible()) {
            drawFrame(canvas);
            drawItems(canvas);
        }
    }

    @Override
    public void add(T item) {
        addItem(item);
    }

    public void addTouchListener(ClickCallback<T> clickCallback) {
        touchListeners.add(clickCallback);
    }

    public void addDragListener(DragListener<T> dragListener) {
        dragListeners.add(dragListener);
    }

    public void setSelectListener(ItemSelectListener<T> selectListener) {
        this.selectListener = selectListener;
    }

    public void setEdgeListener(EdgeListener<T> edgeListener) {
        this.edgeListener = edgeListener;
    }

    public boolean removeItem(T item) {
        // Removes the first element equal to item and returns false when there is none.
        return items.remove(item);
    }

    @Override
    public void recycle() {
        // release the items and mark this slider as recycled
        resumeItems();
        enabled = true;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * draw the frame around bitmaps
     *
     * @param canvas
     */
    protected void drawFrame(Canvas2 canvas) {
        canvas.drawRect(x, y, width, height, backgroundColor);
    }

    public void addItem(T item) {
        positionItem(item);
        item.setSize(itemSpacing, crossSpacing);
        items.add(item);
    }

    protected abstract void drawItems(Canvas2 canvas);

    @Override
    public boolean isRecycled() {
        return enabled;
    }


    public void clearItems() {
        items.clear();
        // With the offset reset, items added afterwards are laid out from the unscrolled start.
        scrollOffset = 0;
    }

    /*
    dec: override this if you are using a resource cache for your items.
     */
    protected abstract void resumeItems();

    /*
    dec: override this if you are using a resource cache for your items.
     */
    protected abstract void refreshResources();

    public int getItemCount() {
        return items.size();
    }

    public List<T> getItems() {
        // Both getters hand out the slider's own list, so changes made through it affect layout
        // and drawing directly.
        return items;
    }

    public List<T> getAllItems() {
        return items;
    }


}
