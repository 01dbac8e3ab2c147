/*
 * Checks a snapping wheel of cards. After a fling it settles with one card on its center and
 * reports that card; a tap reaches the card under the pointer while a scroll does not; and a tap
 * runs the slider's own onTap once. The slider polls pointer positions through update(Settings),
 * so drag sets Pointer before each onTouchDown and update. Card tracks its loaded state and counts
 * its own taps.
 */
package ir.bratevan.frameroid.widget.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ir.bratevan.frameroid.core.TouchListener;
import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.render.Renderer;
import ir.bratevan.frameroid.sprite.Loadable;
import ir.bratevan.frameroid.sprite.TouchableView;
import ir.bratevan.frameroid.storage.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SnappingSliderTest {

    /** Pointer 0 only: the position the slider polls each frame. */
    static class Pointer implements Settings {
        float x, y;

        @Override
        public float getPointerX(int pointerId) {
            return x;
        }

        @Override
        public float getPointerY(int pointerId) {
            return y;
        }

        @Override
        public void addTouchListener(TouchListener listener) {
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public boolean removeTouchListener(TouchListener listener) {
            return false;
        }
    }

    /**
     * recycled starts true and flips with load and recycle; ownTaps counts only this card's own
     * onTap calls and is read by the TouchSlider case.
     */
    static class Card extends TouchableView implements Loadable {
        boolean recycled = true;
        int ownTaps;

        @Override
        public void onTap(boolean pressed, float x, float y) {
            ownTaps++;
        }

        @Override
        public void load(Renderer loader) {
            recycled = false;
        }

        @Override
        public void recycle() {
            recycled = true;
        }

        @Override
        public boolean isRecycled() {
            return recycled;
        }
    }

    private final Pointer pointer = new Pointer();
    private final List<Card> selected = new ArrayList<>();
    private final List<String> taps = new ArrayList<>();
    private SnappingSlider<Card> slider;
    private int wheelTaps;

    @Before
    public void setUp() {
        // A 600 px wide wheel of 8 cards 100 px wide, one every 120 px from x 20; its center is at 250.
        slider = new SnappingSlider<Card>(0, 0, 600, 100, 100, 100, null, false, true, 20, 1, 5, false) {
            // Counts the taps that reach the wheel's own handler, checked against the number of
            // listeners.
            @Override
            public void onTap(boolean enabled, float x, float y) {
                wheelTaps++;
            }
        };
        for (int i = 0; i < 8; i++) slider.addItem(new Card());
        // Every selection is appended, so the last entry is the latest selected card.
        slider.setSelectListener(selected::add);
        slider.addTouchListener(new ClickCallback<Card>() {
            @Override
            public void onPress(Card item, float x, float y, int pointerId) {
                taps.add("press " + slider.getItems().indexOf(item));
            }

            @Override
            public void onTap(Card item, boolean inside, float x, float y) {
                taps.add("tap " + slider.getItems().indexOf(item) + " " + inside);
            }
        });
        slider.refresh();
    }

    /**
     * Each x after fromX is one update frame. The release is at the last x, or at fromX when none
     * is given, which makes drag(x) a plain tap.
     */
    private void drag(float fromX, float... xs) {
        pointer.x = fromX;
        pointer.y = 50;
        slider.onTouchDown(0, fromX, 50);
        for (float x : xs) {
            pointer.x = x;
            slider.update(pointer);
        }
        slider.onTouchUp(0, pointer.x, 50);
    }

    @Test
    public void aFlungWheelSettlesWithTheNearestCardOnItsCenter() {
        // Drags 50 px to the left over two frames and lets go; the 2000-frame cap ends the loop
        // even if the wheel never stops.
        drag(400, 380, 350);
        for (int frame = 0; frame < 2000 && !slider.isStopped(); frame++) slider.update(pointer);

        assertTrue(slider.isStopped());
        Card snapped = slider.getSnappedItem();
        assertNotNull(snapped);
        // The snapped card is within 5 px of the center at 250, no other card is nearer, and it
        // was the last card selected.
        assertTrue(Math.abs(snapped.getX() - 250) <= 5);
        for (Card card : slider.getItems())
            assertTrue(Math.abs(card.getX() - 250) >= Math.abs(snapped.getX() - 250));
        assertSame(snapped, selected.get(selected.size() - 1));
    }

    @Test
    public void aTapReachesTheCardButAScrollDoesNot() {
        // Card 2 spans x 260 to 360.
        drag(300);
        // The tap logs a press and a tap on card 2; the 100 px scroll logs only the press.
        drag(300, 200);
        assertEquals(List.of("press 2", "tap 2 true", "press 2"), taps);
    }

    @Test
    public void aTapRunsTheOwnTapHandlerOnceWhateverTheListeners() {
        // The wheel with a second listener, then a TouchSlider with none.
        slider.addTouchListener(new ClickCallback<Card>() {
            @Override
            public void onPress(Card item, float x, float y, int pointerId) {
            }

            @Override
            public void onTap(Card item, boolean inside, float x, float y) {
            }
        });
        // Even with two listeners, the wheel's own onTap ran once.
        drag(300);
        assertEquals(1, wheelTaps);

        TouchSlider<Card> list = new TouchSlider<>(0, 0, 600, 100, 100, 100, null, false, true, false);
        Card card = new Card();
        list.addItem(card);
        list.refresh();
        // Aims 50 px in from the card's corner, then taps there with no listener added.
        float x = card.getX() + 50, y = card.getY() + 50;
        list.onTouchDown(0, x, y);
        list.onTouchUp(0, x, y);
        assertEquals(1, card.ownTaps);
    }
}
