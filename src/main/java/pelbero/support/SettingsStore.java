package pelbero.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The decoder's persisted settings, in the SharedPreferences file "CDSDK_Settings". Writes are
 * committed at once, so the file exists as soon as one setting is stored.
 */
public final class SettingsStore {
    private static final String NAME = "CDSDK_Settings";

    private SettingsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
