package ir.bratevan.android.kafshdoozak.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences under the names of their PrefKey.
 * Each put is written at once, so a value survives the process ending right after it.
 */
public class PrefsStore {
    private final SharedPreferences preferences;

    public PrefsStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        return preferences.getBoolean(key.name(), defaultValue);
    }

    public void putBoolean(PrefKey key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).commit();
    }

    public int getInt(PrefKey key, int defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }

    public void putInt(PrefKey key, int value) {
        preferences.edit().putInt(key.name(), value).commit();
    }

    public long getLong(PrefKey key, long defaultValue) {
        return preferences.getLong(key.name(), defaultValue);
    }

    public void putLong(PrefKey key, long value) {
        preferences.edit().putLong(key.name(), value).commit();
    }

    public String getString(PrefKey key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public void putString(PrefKey key, String value) {
        preferences.edit().putString(key.name(), value).commit();
    }
}
