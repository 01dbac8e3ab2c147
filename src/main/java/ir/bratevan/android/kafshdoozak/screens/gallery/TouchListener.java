/*
 * Runs the gallery's press and release logic through fields shared on GalleryScreen: touchState,
 * cartoon, the press coordinates and touchPointer. A press while idle on an item records it and
 * moves to TOUCH, and a release in TOUCH or IDLE opens that cartoon if the release lands on the
 * same item. A release in ENTERING only moves to ACTIVE. In ACTIVE, a release that moves less than
 * 20 units from the press runs the action under it, then the state returns to IDLE and the item's
 * buttons are hidden.
 */
package ir.bratevan.android.kafshdoozak.screens.gallery;

import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItem;
import ir.bratevan.android.kafshdoozak.util.animation2.AnimationItemRow;
import ir.bratevan.frameroid.engine.input.ClickCallback;

class TouchListener implements ClickCallback<AnimationItemRow> {
    final GalleryScreen screen;

    TouchListener(final GalleryScreen gallerActivity) {
        this.screen = gallerActivity;
    }

    @Override
    public void onPress(AnimationItemRow source, float x, float y, int pointer) {
        if (screen.touchState == TouchState.IDLE) {
            // The cartoon is overwritten even when no item is under the point. It is then null and
            // the state stays IDLE.
            screen.cartoon = source.getItemAt(x, y);
            if (screen.cartoon != null) {
                screen.lastTouchTime = System.currentTimeMillis();
                screen.touchState = TouchState.TOUCH;
                screen.touchDownX = x;
                screen.touchDownY = y;
                screen.touchPointer = pointer;
            }
        }

        // In ACTIVE a new press only moves the reference point and pointer, so the action hit-test
        // keeps using the cartoon already chosen.
        if (screen.touchState == TouchState.ACTIVE) {
            screen.touchDownX = x;
            screen.touchDownY = y;
            screen.touchPointer = pointer;
        }
    }

    @Override
    public void onTap(AnimationItemRow source, boolean pressed, float x, float y) {
        // A touchPointer of -1 makes the release do nothing.
        if (screen.touchPointer == -1) return;

        AnimationItem item = source.getItemAt(x, y);

        // The release position comes from the settings for the recorded pointer, not from the x
        // and y passed in. Those are used only for the item hit-tests.
        float upX = screen.context2.context.getSettings().getPointerX(screen.touchPointer);
        float upY = screen.context2.context.getSettings().getPointerY(screen.touchPointer);

        // This sums the horizontal and vertical movement. For example, a press at (100,100) and a
        // release at (110,105) give 15, which counts as a tap, while a release at (115,110) gives
        // 25 and runs no action.
        float diff = Math.abs(upX - screen.touchDownX) + Math.abs(upY - screen.touchDownY);

        if (screen.touchState == TouchState.TOUCH || screen.touchState == TouchState.IDLE) {
            screen.touchState = TouchState.IDLE;


            if (item != null) {
                // This is an identity check, so sliding off onto a different item opens nothing.
                if (item == screen.cartoon) {
                    ir.bratevan.frameroid.core.sound.SoundManager.getInstance().play(ir.bratevan.frameroid.core.sound.Sound.CLICK_DEFAULT);
                    screen.openCartoon(item);
                }
            }
        } else if (screen.touchState == TouchState.ENTERING) {
            screen.touchState = TouchState.ACTIVE;
        } else if (screen.touchState == TouchState.ACTIVE) {
            if (diff < 20) {
                // Any other action value falls through the switch and nothing runs.
                switch (screen.cartoon.getActionAt(x, y)) {
                    case EDIT:
                        ir.bratevan.frameroid.core.sound.SoundManager.getInstance().play(ir.bratevan.frameroid.core.sound.Sound.CLICK_DEFAULT);
                        screen.startRename(screen.cartoon);
                        break;

                    case DELETE:
                        ir.bratevan.frameroid.core.sound.SoundManager.getInstance().play(ir.bratevan.frameroid.core.sound.Sound.CLICK_DEFAULT);
                        // enter delete mode
                        screen.setMode(GalleryMode.DELETE);
                        break;

                    case EXPORT:
                        ir.bratevan.frameroid.core.sound.SoundManager.getInstance().play(ir.bratevan.frameroid.core.sound.Sound.CLICK_DEFAULT);
                        // export cartoon
                        screen.updateTimer.begin();
                        // Export begins the update timer before the check that opens the export screen.
                        screen.openExportScreen();
                        break;
                }
            }

            // Whether or not an action ran, an ACTIVE release ends in IDLE with the item's buttons
            // hidden.
            screen.touchState = TouchState.IDLE;
            screen.cartoon.setShowButtons(false);
        }
    }
}
