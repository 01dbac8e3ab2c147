/*
 * Digits-and-punctuation keyboard for English input, with the English number image as its
 * background. Key areas come from a row-and-column grid, plus fixed rectangles for the action and
 * layout keys. Its language keys lead to the Persian layout and to the lowercase English layout,
 * and getKeys builds a fresh array from createSymbolLayout on each call.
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

public class EnglishSymbolKeyboard extends BaseKeyboard {



    public EnglishSymbolKeyboard(AppSession host) {
        super(KeyboardLayout.ENGLISH_SYM, host);
    }

    /**
     * The grid cell is 100 by 70 and y = row * 70 + 4. Rows 0 and 2 start at x = 4 and row 1 is
     * shifted to x = 55, so '-' lands at (55, 74). Row 3 ignores column and always sits at (724,
     * 213), so only one key fits there, and any other row gets x = 0. Every char key is 84 wide
     * and 71 high.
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
     * two layout keys. The digit row runs from x = 4 for '1' to x = 904 for '0'.
     */
    public static KeyArea[] createSymbolLayout() {
        // Action keys use absolute coordinates: backspace at (900, 149) sized 82 by 68, Done at
        // (825, 225) sized 160 by 60, and space at (285, 225) sized 429 by 60. The Persian key is
        // at (190, 220) and the lowercase key at (15, 225).
        return new KeyArea[]{
                // First row
                createCharKey('1', 0, 0),
                createCharKey('2', 0, 1),
                createCharKey('3', 0, 2),
                createCharKey('4', 0, 3),
                createCharKey('5', 0, 4),
                createCharKey('6', 0, 5),
                createCharKey('7', 0, 6),
                createCharKey('8', 0, 7),
                createCharKey('9', 0, 8),
                createCharKey('0', 0, 9),

                // Second row
                createCharKey('-', 1, 0),
                createCharKey('/', 1, 1),
                createCharKey(':', 1, 2),
                createCharKey(';', 1, 3),
                createCharKey('(', 1, 4),
                createCharKey(')', 1, 5),
                createCharKey('$', 1, 6),
                createCharKey('&', 1, 7),
                createCharKey('*', 1, 8),

                // Third row
                createCharKey('.', 2, 0),
                createCharKey(',', 2, 1),
                createCharKey('?', 2, 2),
                createCharKey('!', 2, 3),
                createCharKey('\'',2, 4),
                createCharKey('"', 2, 5),
                createCharKey('_', 2, 6),
                createCharKey('+', 2, 7),
                createCharKey('=', 2, 8),

                // Fourth row
                createCharKey('@', 3, 0),

                // Fifth row
                createSpecialKey(KeyType.BACKSPACE, 9 * 100, 2 * 70 + 9, 100 - 18, 70 - 2),
                createSpecialKey(KeyType.DONE, 8 * 100 + 25, 15 + 3 * 70, 100 + 60, 60),
                createSpecialKey(KeyType.SPACE, 2 * 100 + 85, 15 + 3 * 70, 4 * 100 + 29, 60),
                createLanguageKey(KeyboardLayout.PERSIAN, 2 * 100 - 10, 10 + 3 * 70, 100 - 20, 68),
                createLanguageKey(KeyboardLayout.ENGLISH_SML, 15, 15 + 3 * 70, 160, 60),
        };
    }

    @Override
    protected CacheKey createImageSource() {
        return KeyboardFactory.getEnglishNumberKeyboard(host.itemDao);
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
