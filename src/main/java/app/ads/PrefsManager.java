package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in the same file as the saved language.
 */
public class PrefsManager {
    public final SharedPreferences preferences;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences("modeoneuvs", Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * The stored string, or "" when unset.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
