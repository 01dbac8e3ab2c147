/*
 * Capital-letter English keyboard that pairs the capitals background image with the key areas
 * KeyLayouts builds for uppercase.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.android.kafshdoozak.screen.KeyboardFactory;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;

public class EnglishCapsKeyboard extends BaseKeyboard {

    public EnglishCapsKeyboard(AppSession host) {
        super(KeyboardLayout.ENGLISH_CAP, host);
    }

    @Override
    protected CacheKey createImageSource() {
        return KeyboardFactory.getEnglishCapitalKeyboard(host.itemDao);
    }

    /**
     * Drags are ignored, and isFocused returns false.
     */
    @Override
    public void onDrag(float dx, float dy) {

    }

    @Override
    public void onTap(boolean longClick, float tapX, float tapY) {
        super.onTap(longClick,tapX,tapY);
    }

    @Override
    protected KeyArea[] getKeys() {
        // Passing true makes the letter keys emit uppercase characters and makes the case key
        // switch to the lowercase layout. A new array is built on each call.
        return KeyLayouts.createEnglishLayout(true);
    }

    @Override
    public boolean isFocused() {
        return false;
    }
}
