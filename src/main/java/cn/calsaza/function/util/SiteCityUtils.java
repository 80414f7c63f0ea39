/*
 * Keeps the site city's id, name and domain as three separate entries in one preferences file.
 * Each setter writes only its own key, so the three can drift apart if only some are updated. When
 * a key is missing, the name and domain read back as the empty string.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The site city the app shows, kept in the app's preferences.
 */
public class SiteCityUtils {
    private static final String PREFS = "hn_site_city";
    private static final String KEY_ID = "city_id";
    private static final String KEY_NAME = "city_name";
    private static final String KEY_DOMAIN = "city_domain";
    /** The city id when none is stored: all cities. */
    private static final String NO_CITY_ID = "0";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getAppCityId(Context context) {
        // The empty-string default puts a missing key on the same path as a stored empty value.
        String id = prefs(context).getString(KEY_ID, "");
        return TextUtils.isEmpty(id) ? NO_CITY_ID : id;
    }

    public static String getAppCityName(Context context) {
        return prefs(context).getString(KEY_NAME, "");
    }

    public static String getAppCityDomain(Context context) {
        return prefs(context).getString(KEY_DOMAIN, "");
    }

    /**
     * Storing null removes the key, so getAppCityId then returns "0".
     */
    public static void updateAppCityId(Context context, String id) {
        prefs(context).edit().putString(KEY_ID, id).apply();
    }

    public static void updateAppCityName(Context context, String name) {
        prefs(context).edit().putString(KEY_NAME, name).apply();
    }

    public static void updateAppCityDomain(Context context, String domain) {
        prefs(context).edit().putString(KEY_DOMAIN, domain).apply();
    }
}
