/*
 * Lowercase English keyboard that pairs the small-letters background image with the key areas
 * KeyLayouts builds when uppercase is off.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.android.kafshdoozak.screen.KeyboardFactory;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;

public class EnglishLowerKeyboard extends BaseKeyboard{



    public EnglishLowerKeyboard(AppSession host) {
        super(KeyboardLayout.ENGLISH_SML, host);
    }

    @Override
    protected CacheKey createImageSource() {
        return KeyboardFactory.getEnglishSmallKeyboard(host.itemDao);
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
        // Passing false leaves the letters lowercase and makes the case key switch to the capitals
        // layout. A new array is built on each call.
        return KeyLayouts.createEnglishLayout(false);
    }

    @Override
    public boolean isFocused() {
        return false;
    }


}
