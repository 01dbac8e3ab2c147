/*
 * Keeps one KeyboardGroup per layout and shows at most one at a time, passing touches to it. Every
 * group shares the panel's buffer. Each group reports to the panel, which switches groups on a
 * layout change and then relays done and layout events to its own listener.
 */
package ir.bratevan.frameroid.ui.keyboard;

import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.TouchableView;

import java.util.HashMap;
import java.util.Map;

public class KeyboardPanel extends TouchableView implements KeyboardListener, Activatable {

    protected KeyboardListener listener;
    protected KeyboardGroup currentGroup = null;
    /**
     * True when recycled. load sets it false, recycle sets it true, and isRecycled reports it.
     */
    protected boolean ready = true;
    protected KeyboardLayout layout;
    protected Map<KeyboardLayout, KeyboardGroup> groups;
    protected StringBuffer buffer;

    public KeyboardPanel(KeyboardLayout layout) {
        this.layout = layout;
        groups = new HashMap<>();
        buffer = new StringBuffer("");
    }

    /**
     * If no group exists for the layout, currentGroup becomes null, so nothing is drawn and
     * touches are refused.
     */
    private void selectGroup(KeyboardLayout layout) {
        if (currentGroup != null && currentGroup.isVisible())
            currentGroup.setActive(false);
        currentGroup = groups.get(layout);
        if (currentGroup != null) {
            visible = true;
            currentGroup.setActive(true);
        }

    }

    public StringBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void onDrag(float dx, float dy) {
        super.onDrag(dx, dy);
    }

    /**
     * Sets a limit for how many characters can be written
     */
    public void setMaxLength(int maxLength) {
        // Only groups already added get the limit; groups added later keep their own.
        for (KeyboardGroup group : groups.values()) group.setMaxLength(maxLength);
    }

    @Override
    public void load(Renderer renderer) {
        // Each group activates on load only if it is already visible.
        for (KeyboardGroup group : groups.values()) group.load(renderer);
        ready = false;
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (currentGroup != null) currentGroup.draw(canvas);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayoutChanged(KeyboardLayout keyboardLayout) {
        changeLayout(keyboardLayout);
        if (listener != null) listener.onLayoutChanged(keyboardLayout);
    }

    public void addGroup(KeyboardLayout layout, KeyboardGroup group) {
        groups.put(layout, group);
        // The group then writes into the panel's buffer and reports keys back to this panel.
        group.setBuffer(buffer);
        group.setListener(this);
    }

    public void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
        for (KeyboardGroup group : groups.values()) group.setBuffer(buffer);
    }

    @Override
    public void onTap(boolean pressed, float x, float y) {
        super.onTap(pressed, x, y);
    }

    @Override
    public boolean onTouchDown(int index, float x, float y) {
        // Touches reach the group only while the panel is visible and a group is selected.
        return currentGroup != null && visible && currentGroup.onTouchDown(index, x, y);
    }

    @Override
    public void recycle() {
        for (KeyboardGroup group : groups.values()) group.recycle();
        ready = true;
    }

    @Override
    public void setActive(boolean active) {
        // visible is cleared first, so it ends up true only when selectGroup finds a group for the
        // layout.
        visible = false;
        if (active) {
            selectGroup(layout);
        } else {
            // currentGroup is kept, so a later changeLayout or activation can find it.
            if (currentGroup != null) currentGroup.setActive(false);
        }
    }

    @Override
    public boolean onTouchUp(int index, float x, float y) {
        return currentGroup != null && visible && currentGroup.onTouchUp(index, x, y);
    }

    public void changeLayout(KeyboardLayout layout) {
        this.layout = layout;
        // While hidden, only the layout is recorded; the next setActive(true) selects it.
        if (currentGroup != null && currentGroup.isVisible())
            selectGroup(layout);

    }

    @Override
    public boolean isRecycled() {
        return ready;
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public void onDone() {
        if (listener != null) listener.onDone();
    }
}
