/*
 * Persian letter keyboard with the Persian keyboard image as its background. Its key areas are
 * built once per instance into letterKeys and handed out unchanged by getKeys. Letters sit on a
 * plain 90 by 70 grid with no row stagger, while the action and layout keys use absolute
 * rectangles. Its language keys lead to the lowercase English and Persian symbol layouts.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.android.kafshdoozak.screen.KeyboardFactory;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeEvent;
import ir.bratevan.frameroid.ui.keyboard.PersianLetter;
import ir.bratevan.frameroid.ui.keyboard.SimpleKeyEvent;

public class PersianKeyboard extends BaseKeyboard {

    /**
     * Cell size for this layout only: 90 wide, against 100 in the English and symbol layouts.
     */
    private static final int KEY_W = 90, KEY_H = 70;
    private static final int KEY_OFFSET = 4;

    /**
     * Initialized after the BaseKeyboard constructor returns, so it is still null while
     * createImageSource runs there. Rows 0 and 1 hold eleven letters each (columns 0 to 10) and
     * row 2 holds ten, giving 32 letters plus five other keys. Backspace sits at (914, 153) sized
     * 71 by 62, Done at (825, 225) sized 160 by 60, and space at (285, 225) sized 520 by 60.
     */
    public final KeyArea[] letterKeys = {
            createLetterKey(0, 0, PersianLetter.Zad),
            createLetterKey(1, 0, PersianLetter.Sad),
            createLetterKey(2, 0, PersianLetter.Se),
            createLetterKey(3, 0, PersianLetter.Ghaf),
            createLetterKey(4, 0, PersianLetter.Fe),
            createLetterKey(5, 0, PersianLetter.Ghein),
            createLetterKey(6, 0, PersianLetter.Ein),
            createLetterKey(7, 0, PersianLetter.He2),
            createLetterKey(8, 0, PersianLetter.Khe),
            createLetterKey(9, 0, PersianLetter.He),
            createLetterKey(10,0, PersianLetter.Jim),

            createLetterKey(0, 1, PersianLetter.Shin),
            createLetterKey(1, 1, PersianLetter.Sin),
            createLetterKey(2, 1, PersianLetter.Ye),
            createLetterKey(3, 1, PersianLetter.Be),
            createLetterKey(4, 1, PersianLetter.Lam),
            createLetterKey(5, 1, PersianLetter.Alef),
            createLetterKey(6, 1, PersianLetter.Te),
            createLetterKey(7, 1, PersianLetter.Nun),
            createLetterKey(8, 1, PersianLetter.Mim),
            createLetterKey(9, 1, PersianLetter.Kaf),
            createLetterKey(10, 1, PersianLetter.Gaf),

            createLetterKey(0, 2, PersianLetter.Za),
            createLetterKey(1, 2, PersianLetter.Ta),
            createLetterKey(2, 2, PersianLetter.Je),
            createLetterKey(3, 2, PersianLetter.Ze),
            createLetterKey(4, 2, PersianLetter.Re),
            createLetterKey(5, 2, PersianLetter.Zal),
            createLetterKey(6, 2, PersianLetter.Dal),
            createLetterKey(7, 2, PersianLetter.Pe),
            createLetterKey(8, 2, PersianLetter.Vav),
            createLetterKey(9, 2, PersianLetter.Che),

            // Special keys
            createSpecialKey(KeyType.BACKSPACE, 91 * 10 + KEY_OFFSET, 2 * KEY_H + 13, KEY_W - 19, KEY_H - 8),
            createSpecialKey(KeyType.DONE,      9 * 90 + 15,       15 + 3 * KEY_H, 160, 60),
            createSpecialKey(KeyType.SPACE,     35 + 5 * 35 + 1 * 90 - 15,       15 + 3 * KEY_H, KEY_W * 6 - 20, 60),
            createLanguageKey(KeyboardLayout.ENGLISH_SML, 90 * 2 + 10, 10 + 3 * KEY_H, 80, KEY_H - 2),
            createLanguageKey(KeyboardLayout.PERSIAN_SYM, 15, 15 + 3 * KEY_H, 160, 60)
    };

    /**
     * Takes column before row, the reverse of the char-key helpers in the other layouts. With x =
     * column * 90 + 5 and y = row * 70 + 9, column 10 of row 1 lands at (905, 79). Each letter is
     * 90 by 69 and is built through KeyArea.create from its PersianLetter.
     */
    private static KeyArea createLetterKey(int column, int row, PersianLetter key) {
        return KeyArea.create(key, column * KEY_W + KEY_OFFSET + 1, row * KEY_H + KEY_OFFSET + 5, KEY_W, KEY_H - 1);
    }

    private static KeyArea createSpecialKey(KeyType keyType, int x, int y, int w, int h) {
        SimpleKeyEvent keyEvent = new SimpleKeyEvent(keyType);
        return new KeyArea(keyEvent, x, y, w, h);
    }

    private static KeyArea createLanguageKey(KeyboardLayout layout, int x, int y, int w, int h) {
        LayoutChangeEvent layoutChangeEvent = new LayoutChangeEvent(layout);
        return new KeyArea(layoutChangeEvent, x, y, w, h);
    }

    public PersianKeyboard(AppSession host) {
        super(KeyboardLayout.PERSIAN,host);
    }

    @Override
    protected CacheKey createImageSource() {
        return KeyboardFactory.getPersianKeyboard(host.itemDao);
    }

    @Override
    public void onDrag(float dx, float dy) {

    }

    @Override
    public void onTap(boolean longClick, float tapX, float tapY) {
        super.onTap(longClick,tapX,tapY);
    }

    @Override
    protected KeyArea[] getKeys() {
        // Returns the same array on every call, so changes to its elements persist across calls.
        return letterKeys;
    }

    @Override
    public boolean isFocused() {
        return false;
    }


}
