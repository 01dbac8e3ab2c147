/*
 * Writes one value of each type through a PrefsStore and reads every value back through a second
 * instance on the same context, so values must outlive the instance that wrote them.
 */
package ir.bratevan.android.kafshdoozak.util.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void valuesAreKeptForTheNextStore() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore store = new PrefsStore(context);
        store.putBoolean(PrefKey.BACKGROUND_MUSIC, false);
        store.putInt(PrefKey.TERMS_VERSION, 2);
        // This value is above the int maximum of 2147483647, so it comes back equal only if all 64
        // bits are stored.
        store.putLong(PrefKey.NEXT_DAILY_REWARD, 1234567890123L);
        store.putString(PrefKey.SEEN_PACKS, "a,b");

        PrefsStore next = new PrefsStore(context);
        assertFalse(next.getBoolean(PrefKey.BACKGROUND_MUSIC, true));
        assertEquals(2, next.getInt(PrefKey.TERMS_VERSION, 0));
        assertEquals(1234567890123L, next.getLong(PrefKey.NEXT_DAILY_REWARD, 0));
        assertEquals("a,b", next.getString(PrefKey.SEEN_PACKS, ""));
        // a key never written gives the default
        assertTrue(next.getBoolean(PrefKey.CLICK_SOUND, true));
    }
}
