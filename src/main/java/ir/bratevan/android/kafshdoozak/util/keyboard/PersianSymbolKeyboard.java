/*
 * Digits-and-punctuation keyboard for Persian input, with the Persian number image as its
 * background. It uses the same grid geometry and key rectangles as the English symbol keyboard,
 * but its own characters. Its two language keys are swapped relative to that keyboard: the small
 * key at (190, 220) leads to lowercase English and the wide key at (15, 225) leads back to
 * Persian. getKeys builds a fresh array on each call.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.android.kafshdoozak.screen.KeyboardFactory;
import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.engine.cache.CacheKey;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeEvent;
import ir.bratevan.frameroid.ui.keyboard.SimpleKeyEvent;

public class PersianSymbolKeyboard extends BaseKeyboard {

    public PersianSymbolKeyboard(AppSession host) {
        super(KeyboardLayout.ENGLISH_SYM, host);
    }

    /**
     * Same placement as the English symbol helper: y = row * 70 + 4, rows 0 and 2 start at x = 4,
     * and row 1 starts at x = 55. Row 3 always sits at (724, 213) whatever the column, other rows
     * get x = 0, and each key is 84 by 71. For example, row 1 column 4 gives (455, 74).
     */
    private static KeyArea createCharKey(char c, int row, int column) {
        int x;
        int y = row * 70 + 4;

        switch(row) {
            case 0:
                x = column * 100 + 4;
                break;
            case 1:
                x = column * 100 + 55;
                break;
            case 2:
                x = column * 100 + 4;
                break;
            case 3:
                x = 7 * 100 + 24;
                y = 3 * 70 + 3;
                break;
            default:
                x = 0;
                break;
        }

        return new KeyArea(new CharKey(c), x, y, 100 - 16, 70 + 1);
    }

    private static KeyArea createSpecialKey(KeyType keyType, int x, int y, int w, int h) {
        SimpleKeyEvent keyEvent = new SimpleKeyEvent(keyType);
        return new KeyArea(keyEvent, x, y, w, h);
    }

    private static KeyArea createLanguageKey(KeyboardLayout layout, int x, int y, int w, int h) {
        LayoutChangeEvent changeEvent = new LayoutChangeEvent(layout);
        return new KeyArea(changeEvent, x, y, w, h);
    }

    /**
     * Builds thirty-four areas: ten digits, two rows of nine symbols, '@', three action keys and
     * two layout keys. In row 1, ')' takes column 4 and '(' column 5, the reverse of the English
     * symbol order.
     */
    public static KeyArea[] createSymbolLayout() {
        // Backspace is at (900, 149) sized 82 by 68, Done at (825, 225) sized 160 by 60, and space
        // at (285, 225) sized 429 by 60, matching the English symbol layout.
        return new KeyArea[]{
                // First row
                createCharKey('١', 0, 0),
                createCharKey('٢', 0, 1),
                createCharKey('٣', 0, 2),
                createCharKey('٤', 0, 3),
                createCharKey('٥', 0, 4),
                createCharKey('٦', 0, 5),
                createCharKey('٧', 0, 6),
                createCharKey('٨', 0, 7),
                createCharKey('٩', 0, 8),
                createCharKey('٠', 0, 9),

                // Second row
                createCharKey('ـ', 1, 0),
                createCharKey('/', 1, 1),
                createCharKey(':', 1, 2),
                createCharKey('؛', 1, 3),
                createCharKey(')', 1, 4),
                createCharKey('(', 1, 5),
                createCharKey('$', 1, 6),
                createCharKey('&', 1, 7),
                createCharKey('*', 1, 8),

                // Third row
                createCharKey('.', 2, 0),
                createCharKey('٬', 2, 1),
                createCharKey('؟', 2, 2),
                createCharKey('!', 2, 3),
                createCharKey('׳',2, 4),
                createCharKey('״', 2, 5),
                createCharKey('_', 2, 6),
                createCharKey('+', 2, 7),
                createCharKey('=', 2, 8),

                // Fourth row
                createCharKey('@', 3, 0),

                // Fifth row
                createSpecialKey(KeyType.BACKSPACE, 9 * 100, 2 * 70 + 9, 100 - 18, 70 - 2),
                createSpecialKey(KeyType.DONE, 8 * 100 + 25, 15 + 3 * 70, 100 + 60, 60),
                createSpecialKey(KeyType.SPACE, 2 * 100 + 85, 15 + 3 * 70, 4 * 100 + 29, 60),
                createLanguageKey(KeyboardLayout.ENGLISH_SML, 2 * 100 - 10, 10 + 3 * 70, 100 - 20, 68),
                createLanguageKey(KeyboardLayout.PERSIAN, 15, 15 + 3 * 70, 160, 60),
        };
    }

    @Override
    protected CacheKey createImageSource() {
        return KeyboardFactory.getPersianNumberKeyboard(host.itemDao);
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
        return createSymbolLayout();
    }

    @Override
    public boolean isFocused() {
        return false;
    }
}
