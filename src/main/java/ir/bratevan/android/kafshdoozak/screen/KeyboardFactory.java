/*
 * Looks up keyboard artwork in a caller-supplied ArtworkCache by fixed string keys, logging each
 * request at info level and returning whatever CacheKey getArtwork gives back. The class keeps no
 * state, and every method is static and differs only in its key and log text, so adding a keyboard
 * means adding one more key-to-method pair.
 */
package ir.bratevan.android.kafshdoozak.screen;

import android.util.Log;

import ir.bratevan.android.kafshdoozak.entity.ArtworkCache;
import ir.bratevan.frameroid.engine.cache.CacheKey;

public class KeyboardFactory {

    private static final String TAG = KeyboardFactory.class.getName();

    /**
     * accountCache is used without a check, so a null argument throws NullPointerException after
     * the log line is written.
     */
    public static CacheKey getPersianKeyboard(ArtworkCache accountCache) {
        Log.i(TAG, "Getting persianKeyboard");
        return accountCache.getArtwork("keyboard_fa");
    }

    public static CacheKey getEnglishSmallKeyboard(ArtworkCache accountCache) {
        Log.i(TAG, "Getting English SmallKeyboard");
        return accountCache.getArtwork("keyboard_en_sml");
    }

    public static CacheKey getEnglishCapitalKeyboard(ArtworkCache accountCache) {
        Log.i(TAG, "Getting English CapitalKeyboard");
        return accountCache.getArtwork("keyboard_en_cap");
    }

    public static CacheKey getEnglishNumberKeyboard(ArtworkCache accountCache) {
        Log.i(TAG, "Getting English NumberKeyboard");
        return accountCache.getArtwork("keyboard_en_num");
    }

    public static CacheKey getPersianNumberKeyboard(ArtworkCache accountCache) {
        Log.i(TAG, "Getting English NumberKeyboard");
        return accountCache.getArtwork("keyboard_fa_num");
    }
}
