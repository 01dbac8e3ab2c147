/*
 * Checks that a dispatcher routes each pointer's press and release to the item it pressed. setUp
 * places two 100 by 50 items, left at x 0 and right at x 200, so x 150 lies between them. It also
 * registers one listener that logs every press and tap as a string in events. The tests drive
 * onTouchDown and onTouchUp by pointer id and then read that log or an item's position.
 */
package ir.bratevan.frameroid.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.storage.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TouchDispatcherTest {

    private final TouchDispatcher<TouchableView> dispatcher = new TouchDispatcher<>();
    private final List<String> events = new ArrayList<>();
    private TouchableView left, right;

    private static TouchableView item(float x, float y) {
        TouchableView item = new TouchableView() { };
        item.setPosition(x, y);
        item.setSize(100, 50);
        return item;
    }

    @Before
    public void setUp() {
        left = item(0, 0);
        right = item(200, 0);
        dispatcher.add(left);
        dispatcher.add(right);
        dispatcher.addListener(new ClickCallback<TouchableView>() {
            @Override
            public void onPress(TouchableView item, float x, float y, int pointerId) {
                events.add("press " + name(item) + " " + pointerId);
            }

            @Override
            public void onTap(TouchableView item, boolean inside, float x, float y) {
                events.add("tap " + name(item) + " " + inside);
            }
        });
    }

    /**
     * Labels items for the log; any item other than the two set up shows as ?.
     */
    private String name(TouchableView item) {
        return item == left ? "left" : item == right ? "right" : "?";
    }

    @Test
    public void pressAndReleaseReachTheItemUnderThePointer() {
        // Pointer 3 at x 250 lands on right, and both calls return true, so the touch is taken;
        // the release stays inside right, so inside is true.
        assertTrue(dispatcher.onTouchDown(3, 250, 20));
        assertTrue(dispatcher.onTouchUp(3, 260, 30));
        assertEquals(List.of("press right 3", "tap right true"), events);
    }

    @Test
    public void releaseGoesToThePressedItemEvenOffIt() {
        dispatcher.onTouchDown(0, 50, 20);
        // Two pointers are held at once. Pointer 0 is released over right, yet its tap goes to
        // left with inside false, so each pointer stays tied to the item it pressed.
        dispatcher.onTouchDown(1, 250, 20);
        dispatcher.onTouchUp(0, 250, 20);
        dispatcher.onTouchUp(1, 250, 20);
        assertEquals(List.of("press left 0", "press right 1", "tap left false", "tap right true"), events);
    }

    @Test
    public void touchesOnNothingOrHiddenItemsAreNotTaken() {
        // With right hidden, x 250 hits nothing, as does x 150 in the gap; an up for a pointer
        // whose down was not taken also returns false.
        right.setVisible(false);
        assertFalse(dispatcher.onTouchDown(0, 150, 20));
        assertFalse(dispatcher.onTouchDown(1, 250, 20));
        assertFalse(dispatcher.onTouchUp(1, 250, 20));
        assertTrue(events.isEmpty());
    }

    @Test
    public void anActorSlotEmptiedWhileHeldNoLongerFollowsItsPointer() {
        // left is pressed by pointer 0, then removed while held. updatePositions reads a Settings
        // that puts every pointer at (60, 30); left staying at x 0 shows the removed item no
        // longer follows the pointer.
        TouchDispatcher2<TouchableView> slots = new TouchDispatcher2<>(2, TouchableView.class, new int[2]);
        slots.add(left, 0, true);
        assertTrue(slots.onTouchDown(0, 50, 20));
        slots.remove(left);
        slots.updatePositions(new Settings() {
            public float getPointerX(int pointerId) { return 60; }
            public float getPointerY(int pointerId) { return 30; }
            public void addTouchListener(TouchListener listener) { }
            public void setEnabled(boolean enabled) { }
            public boolean removeTouchListener(TouchListener listener) { return false; }
        });
        assertEquals(0, left.getX(), 0);
    }
}
