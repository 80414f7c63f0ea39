package cn.calsaza.function.util;

import android.content.Context;

/**
 * The site texts JSON the server gives (api/app/texts), kept in the app's preferences.
 */
public class MultiLanguageUtils {
    private static final String PREFS = "hn_multi_language";
    private static final String KEY_JSON = "json";

    /** The stored JSON, or null when none is stored. */
    public static String getMultiLanguageJson(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_JSON, null);
    }

    public static void updateMultiLanguageJson(Context context, String json) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_JSON, json).apply();
    }
}
