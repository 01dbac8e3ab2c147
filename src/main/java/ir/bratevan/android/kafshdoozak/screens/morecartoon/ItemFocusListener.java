/*
 * Acts only on taps with isContained true on the screen's back button, which call onBackPressed.
 * Presses, and taps on any other widget, do nothing.
 */
package ir.bratevan.android.kafshdoozak.screens.morecartoon;

import ir.bratevan.frameroid.engine.input.ClickCallback;
import ir.bratevan.frameroid.sprite.Widget;

class ItemFocusListener implements ClickCallback<Widget> {

        final MoreCartoonScreen screen;

        ItemFocusListener(MoreCartoonScreen screen) {
            this.screen = screen;
        }

        @Override
        public void onPress(Widget item, float itemX, float itemY, int pointer) {
        }

        @Override
        public void onTap(Widget item, boolean isContained, float itemX, float itemY) {

            // A tap whose isContained is false is ignored, even on the back button.
            if (isContained) {
                if (item == screen.backButton) {
                    screen.onBackPressed();
                }
            }
        }

    }
