/*
 * Builds the key areas shared by the lowercase and capital English keyboards, through one layout
 * method driven by an upperCase flag. Letters go on a staggered grid of 100 by 70 cells, while the
 * action, language and case keys get absolute rectangles derived from the same constants. The flag
 * both converts the letter characters and picks which case layout the case key switches to.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeEvent;
import ir.bratevan.frameroid.ui.keyboard.SimpleKeyEvent;

/**
 * Creates {@link ir.bratevan.frameroid.ui.keyboard.KeyArea}s
 * for the English keyboard layouts.
 */
public class KeyLayouts {

    /**
     * Grid cell size. KEY_OFFSET is the inset used to derive KEY_WIDTH of 90 and KEY_HEIGHT of 60.
     */
    private static final int KEY_W = 100, KEY_H = 70;
    private static final int KEY_OFFSET = 5;

    private static final int KEY_WIDTH = KEY_W - 2 * KEY_OFFSET;
    private static final int KEY_HEIGHT = KEY_H - 2 * KEY_OFFSET;

    /**
     * Top margin added to each grid row's y, so row 1 starts at 76.
     */
    private static final int KEY_Y = 6;

    /**
     * Row 0 starts at x = 7, row 1 at x = 57 and row 2 at x = 207, and each column step adds 100,
     * so 'a' lands at (57, 76) and 'z' at (207, 146). Rows 3 and 4 ignore column and use the fixed
     * spots (726, 215) and (637, 211), one key each; other rows get x = 0. All char keys are 83 by
     * 72.
     */
    private static KeyArea createCharKey(char c, int row, int column, /* for capital letters */ boolean upperCase) {
        int x;
        int y = row * KEY_H + KEY_Y;

        switch(row) {
            case 0:
                x = column * KEY_W + 2 * KEY_OFFSET - 3;
                break;
            case 1:
                x = column * KEY_W + KEY_W / 2 + KEY_OFFSET + 2;
                break;
            case 2:
                x = column * KEY_W + 2 * KEY_W + KEY_OFFSET + 2;
                break;
            case 3:
                x = 7 * KEY_W + 26;
                y = 3 * KEY_H + KEY_OFFSET;
                break;
            case 4:
                x = 6 * KEY_W + 37;
                y = 3 * KEY_H + 1;
                break;
            default:
                x = 0;
                break;
        }

        // Case conversion happens here, so callers pass lowercase letters for both layouts.
        return new KeyArea(new CharKey(upperCase ? Character.toUpperCase(c) : c), x, y, KEY_WIDTH - 7, KEY_H + 2);
    }

    /**
     * The case key toggles: on the capitals layout (upperCase true) it leads to ENGLISH_SML, and
     * otherwise to ENGLISH_CAP. Both events are created, but only one is kept.
     */
    private static KeyArea createLocaleKey(int x, int y, int w, int h, boolean upperCase) {
        LayoutChangeEvent changeEventSmall = new LayoutChangeEvent(KeyboardLayout.ENGLISH_SML);
        LayoutChangeEvent changeEventBig = new LayoutChangeEvent(KeyboardLayout.ENGLISH_CAP);

        return upperCase ? new KeyArea(changeEventSmall, x, y, w, h) :
                new KeyArea(changeEventBig, x, y, w, h);
    }

    private static KeyArea createSpecialKey(KeyType keyType, int x, int y, int w, int h) {
        SimpleKeyEvent keyEvent = new SimpleKeyEvent(keyType);
        return new KeyArea(keyEvent, x, y, w, h);
    }

    private static KeyArea createLanguageKey(KeyboardLayout layout, int x, int y, int w, int h) {
        LayoutChangeEvent changeEvent = new LayoutChangeEvent(layout);
        return new KeyArea(changeEvent, x, y, w, h);
    }

    public static KeyArea[] createEnglishLayout(boolean upperCase) {
        // Builds thirty-four areas: 26 letters, '@', '.', and six other keys. Backspace is at
        // (905, 146) sized 83 by 72, Done at (825, 225) sized 160 by 60, and space at (285, 225)
        // sized 340 by 60. The Persian key is at (190, 220), the symbol key at (15, 220), and the
        // case key at (15, 155) sized 170 by 60. 8 * KEY_W / 5 evaluates left to right as 800 / 5
        // = 160.
        return new KeyArea[]{
                // First row
                createCharKey('q', 0, 0, upperCase),
                createCharKey('w', 0, 1, upperCase),
                createCharKey('e', 0, 2, upperCase),
                createCharKey('r', 0, 3, upperCase),
                createCharKey('t', 0, 4, upperCase),
                createCharKey('y', 0, 5, upperCase),
                createCharKey('u', 0, 6, upperCase),
                createCharKey('i', 0, 7, upperCase),
                createCharKey('o', 0, 8, upperCase),
                createCharKey('p', 0, 9, upperCase),

                // Second row
                createCharKey('a', 1, 0, upperCase),
                createCharKey('s', 1, 1, upperCase),
                createCharKey('d', 1, 2, upperCase),
                createCharKey('f', 1, 3, upperCase),
                createCharKey('g', 1, 4, upperCase),
                createCharKey('h', 1, 5, upperCase),
                createCharKey('j', 1, 6, upperCase),
                createCharKey('k', 1, 7, upperCase),
                createCharKey('l', 1, 8, upperCase),

                // Third row
                createCharKey('z', 2, 0, upperCase),
                createCharKey('x', 2, 1, upperCase),
                createCharKey('c', 2, 2, upperCase),
                createCharKey('v', 2, 3, upperCase),
                createCharKey('b', 2, 4, upperCase),
                createCharKey('n', 2, 5, upperCase),
                createCharKey('m', 2, 6, upperCase),

                // Fourth row
                createCharKey('@', 3, 0, false),
                createCharKey('.', 4, 0, false),

                // Fifth row
                createSpecialKey(KeyType.BACKSPACE, 9 * KEY_W + KEY_OFFSET, KEY_Y + 2 * KEY_H, KEY_WIDTH - 7, KEY_H + 2),
                createSpecialKey(KeyType.DONE, 8 * KEY_W + 5 * KEY_OFFSET, 3 * KEY_H + 3 * KEY_OFFSET, 8 * KEY_W / 5, KEY_HEIGHT),
                createSpecialKey(KeyType.SPACE, 3 * KEY_W - 3 * KEY_OFFSET, 3 * KEY_H + 3 * KEY_OFFSET, 3 * KEY_W + 8 * KEY_OFFSET, KEY_HEIGHT),
                createLanguageKey(KeyboardLayout.PERSIAN, 2 * KEY_W - 2 * KEY_OFFSET, 3 * KEY_H + 2 * KEY_OFFSET, KEY_W - 4 * KEY_OFFSET, KEY_H - 2),
                createLanguageKey(KeyboardLayout.ENGLISH_SYM, 3 * KEY_OFFSET, 3 * KEY_H + 2 * KEY_OFFSET, 8 * KEY_W / 5, KEY_HEIGHT),
                createLocaleKey(3 * KEY_OFFSET, 2 * KEY_H + 3 * KEY_OFFSET, 8 * KEY_W / 5 + 2 * KEY_OFFSET, KEY_HEIGHT, upperCase)
        };
    }
}
