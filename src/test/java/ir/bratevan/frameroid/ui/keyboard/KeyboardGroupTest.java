/*
 * Checks that taps on a keyboard group type letters into its buffer or delete from it. The group
 * is an anonymous subclass with three fixed keys and empty lifecycle and drawing methods. tap
 * turns unit coordinates into pixels with ScaleHelper.toPixels and sends a down and an up for
 * pointer 1.
 */
package ir.bratevan.frameroid.ui.keyboard;

import static org.junit.Assert.assertEquals;

import ir.bratevan.frameroid.core.ScaleHelper;
import ir.bratevan.frameroid.render.Canvas2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardGroupTest {

    /** Three keys in a row, 90 by 69 units, on a group at the bottom of the 600-unit space. */
    private final KeyboardGroup group = new KeyboardGroup(KeyboardLayout.PERSIAN, null) {
        // The keys cover unit x 5 to 95, 95 to 185 and 185 to 275, so taps at 50, 140 and 230 hit
        // Be, Kaf and backspace.
        private final KeyArea[] keys = {
                KeyArea.create(PersianLetter.Be, 5, 9, 90, 69),
                KeyArea.create(PersianLetter.Kaf, 95, 9, 90, 69),
                KeyArea.create(new SimpleKeyEvent(KeyType.BACKSPACE), 185, 9, 90, 69)};

        @Override
        protected void onActivate() {
        }

        @Override
        protected void onDeactivate() {
        }

        @Override
        protected KeyArea[] getKeys() {
            return keys;
        }

        @Override
        public void draw(Canvas2 canvas) {
        }

        @Override
        public boolean isRecycled() {
            return false;
        }
    };

    /** Presses at one key's unit position and releases at another, through the touch input. */
    private void tap(float downX, float upX) {
        float y = ScaleHelper.toPixels(310 + 40);
        group.onTouchDown(1, ScaleHelper.toPixels(downX), y);
        group.onTouchUp(1, ScaleHelper.toPixels(upX), y);
    }

    @Test
    public void persianKeysTypeTheirLetters() {
        tap(50, 50);
        tap(140, 140);
        assertEquals("\u0628\u06A9", group.buffer.toString());
        tap(230, 230);
        assertEquals("\u0628", group.buffer.toString());
    }

    @Test
    public void aPressSlidingOntoAnotherKeyTypesNothing() {
        // A down on Be at 50 and an up on Kaf at 140: neither key types.
        tap(50, 140);
        assertEquals("", group.buffer.toString());
    }
}
