/*
 * Panel holding the five keyboards, each registered under the layout value that the language and
 * case keys request in their layout-change events.
 */
package ir.bratevan.android.kafshdoozak.util.keyboard;

import ir.bratevan.android.kafshdoozak.util.AppSession;
import ir.bratevan.frameroid.ui.keyboard.KeyboardLayout;
import ir.bratevan.frameroid.ui.keyboard.KeyboardPanel;

/**
 * Allows switching between virtual keyboards.
 */
public class KeyboardSet extends KeyboardPanel {

    public KeyboardSet(AppSession host) {
        super(KeyboardLayout.PERSIAN);
        // Each keyboard constructor builds its image cache key right away, but bitmaps are decoded
        // only when a keyboard is activated.
        addKeyboards(host);
    }

    private void addKeyboards(AppSession host) {
        PersianKeyboard pk = new PersianKeyboard(host);
        addGroup(KeyboardLayout.PERSIAN, pk);

        EnglishCapsKeyboard ekc = new EnglishCapsKeyboard(host);
        addGroup(KeyboardLayout.ENGLISH_CAP, ekc);

        EnglishSymbolKeyboard eks = new EnglishSymbolKeyboard(host);
        addGroup(KeyboardLayout.ENGLISH_SYM, eks);

        PersianSymbolKeyboard pks = new PersianSymbolKeyboard(host);
        addGroup(KeyboardLayout.PERSIAN_SYM, pks);

        EnglishLowerKeyboard ekl = new EnglishLowerKeyboard(host);
        addGroup(KeyboardLayout.ENGLISH_SML, ekl);

    }
}
