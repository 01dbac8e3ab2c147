/*
 * An abstract keyboard view for one layout. A touch down inside its bounds is stored per pointer
 * in units relative to the keyboard's top-left. On touch up, findKey looks for a key area holding
 * both points, and dispatchKey acts on that key's type: it edits the buffer or notifies the
 * listener. Subclasses supply the key areas, the drawing and the activation hooks, while
 * setActive, recycle and load drive visibility.
 */
package ir.bratevan.frameroid.ui.keyboard;

import android.graphics.Point;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.core.sound.Sound;
import ir.bratevan.frameroid.core.sound.SoundManager;
import ir.bratevan.frameroid.render.Canvas2;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;
import ir.bratevan.frameroid.storage.FileStorage;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyboardGroup extends TouchableView implements TouchListener, Loadable {

    private static final String TAG = KeyboardGroup.class.getName();
    protected KeyboardListener listener;
    /**
     * A value of -1, or any value of zero or less, means no length limit.
     */
    protected int maxLength = -1;
    /**
     * setBuffer can replace this, so several groups can write into one shared buffer.
     */
    protected StringBuffer buffer;
    protected FileStorage styles;
    protected KeyboardLayout layout;
    /**
     * Represents a map of current touch events. We are interested in both down and up events for
     * each tap. ACTION_DOWN stores the touch point in this map and ACTION_UP dispatches a KeyEvent
     * and clears it.
     */
    protected Map<String, Point> touchPoints;

    public KeyboardGroup(KeyboardLayout layout, FileStorage styles) {
        // The default size is 1000 by 290 units.
        this(layout, styles, 1000, 290);
    }

    public KeyboardGroup(KeyboardLayout layout, FileStorage styles, int w, int h) {
        width = w;
        height = h;
        //noinspection SuspiciousNameCombination
        x = 0;
        // y is worked out while height is still in units, placing the keyboard at the bottom of a
        // 600-unit-tall space; height 290 gives y 310. Only afterwards are all four values
        // converted to pixels.
        y = 600 - height;
        width = ScaleHelper.toPixels(width);
        height = ScaleHelper.toPixels(height);
        x = ScaleHelper.toPixels(x);
        y = ScaleHelper.toPixels(y);
        buffer = new StringBuffer();
        this.styles = styles;
        this.layout = layout;
        touchPoints = new HashMap<>();
    }

    private void dispatchLayoutChange(KeyEvent key) {
        if (listener != null) {
            // The cast requires every CHANGE_LAYOUT key to be a LayoutChangeEvent, and it only
            // runs when a listener is set.
            LayoutChangeEvent ce = (LayoutChangeEvent) key;
            listener.onLayoutChanged(ce.layout);
        }
    }

    protected void dispatchDone() {
        if (listener != null) listener.onDone();
    }

    protected void appendSpace() {
        buffer.append(' ');
    }

    protected void deleteLastChar() {
        int len = buffer.length();
        // On an empty buffer, backspace does nothing.
        if (len >= 1) buffer.deleteCharAt(len - 1);
    }

    private void appendChar(KeyEvent key) {
        CharEvent ce = (CharEvent) key;
        char chr = (char) ce.getCharCode();
        // With maxLength 5 and five characters already in the buffer, further characters are
        // silently dropped.
        if (maxLength <= 0 || buffer.length() < maxLength)
            buffer.append(chr);
    }

    /**
     * Sets a limit for how many characters can be written with this keyboard
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Any matched key plays the keyboard sound before its action. A gesture that matches no key
     * makes no sound and changes nothing.
     */
    protected void dispatchKey(Point downKey, Point upKey) {
        KeyEvent key = findKey(downKey, upKey);
        if (key != null) {
            SoundManager.getInstance().play(Sound.KEYBOARD);
            switch (key.getType()) {
                case DONE:
                    dispatchDone();
                    break;
                case BACKSPACE:
                    deleteLastChar();
                    break;
                case CODE:
                    appendChar(key);
                    break;
                case SPACE:
                    appendSpace();
                    break;
                case CHANGE_LAYOUT:
                    dispatchLayoutChange(key);
                    break;

            }
        }
    }

    @Override
    public void load(Renderer renderer) {
        // A group that is not visible stays inactive when loaded.
        if (visible)
            onActivate();
    }

    /**
     * setActive calls this before visible becomes true.
     */
    protected abstract void onActivate();

    /**
     * setActive and recycle call this after visible becomes false.
     */
    protected abstract void onDeactivate();

    /**
     * Areas must be in units relative to the keyboard's top-left, matching the stored touch
     * points.
     */
    protected abstract KeyArea[] getKeys();

    @Override
    public abstract void draw(Canvas2 canvas);

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean onTouchDown(int pointerId, float x, float y) {
        // Touches outside the bounds are not stored, so their later release dispatches no key.
        boolean okay = contains(x, y);
        if (okay) {
            x -= this.x;
            y -= this.y;
            x = ScaleHelper.toUnits(x);
            y = ScaleHelper.toUnits(y);
            // A second down on the same pointer id overwrites the earlier point.
            touchPoints.put("" + pointerId, new Point((int) x, (int) y));
        }
        return okay;
    }

    protected KeyEvent findKey(Point point, Point point2) {
        // Areas are checked in array order, so where areas overlap the first match wins.
        for (KeyArea area : getKeys()) {
            if (area.containsBoth(point, point2))
                return area.key;
        }
        return null;
    }

    @Override
    public void recycle() {
        visible = false;
        onDeactivate();
    }

    public void setActive(boolean active) {
        if (active) {
            onActivate();
            visible = true;
        } else {
            visible = false;
            onDeactivate();
        }
    }

    @Override
    public boolean onTouchUp(int pointerId, float x, float y) {
        // Bounds are tested in screen pixels before the coordinates are shifted and converted to
        // units.
        boolean inside = contains(x, y);
        x -= this.x;
        y -= this.y;
        x = ScaleHelper.toUnits(x);
        y = ScaleHelper.toUnits(y);
        Point downKey = touchPoints.get("" + pointerId);
        Point upKey = new Point((int) x, (int) y);
        // The key is dispatched even when the release lands outside the keyboard. The return value
        // is true only for an in-bounds release that had a stored down point.
        if (downKey != null) {
            dispatchKey(downKey, upKey);
        }
        // Clearing the entry lets the pointer id start a new tap cleanly.
        touchPoints.remove("" + pointerId);
        return inside && downKey != null;
    }
}
