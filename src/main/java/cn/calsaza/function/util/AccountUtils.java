package cn.calsaza.function.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.calsaza.HNInitial;
import cn.calsaza.business.model.AppConfigModel;
import cn.calsaza.nativeui.realm.HNUserInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The signed-in user, the app configuration and the push state, kept in the app's preferences.
 */
public class AccountUtils {
    public static final String PREFS = "hn_account";
    public static final String KEY_USER = "user";
    public static final String KEY_APP_CONFIG = "app_config";
    public static final String KEY_PUSH_STATUS = "push_status";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored user, or null when nobody is signed in. */
    public static HNUserInfo getHNUserInfo() {
        String json = prefs(HNInitial.getSingleton()).getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, HNUserInfo.class);
    }

    /** Stores the user (id) that a page has signed in. */
    public static void updateHNUserInfo(String userId) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        prefs(HNInitial.getSingleton()).edit().putString(KEY_USER, user.toString()).apply();
    }

    public static void clearHNUserInfo() {
        prefs(HNInitial.getSingleton()).edit().remove(KEY_USER).apply();
    }

    /** The stored app configuration, or null when none is stored. */
    public static AppConfigModel getAppConfigs(Context context) {
        String json = prefs(context).getString(KEY_APP_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, AppConfigModel.class);
    }

    /** The configured map type ("baidu", "amap" or "google"), "baidu" when none is configured. */
    public static String getMapType(Context context) {
        AppConfigModel config = getAppConfigs(context);
        return config == null || TextUtils.isEmpty(config.getCurrentMapType()) ? "baidu" : config.getCurrentMapType();
    }

    public static void updateAppConfigs(Context context, String json) {
        prefs(context).edit().putString(KEY_APP_CONFIG, json).apply();
    }

    public static void updatePushStatus(Context context, boolean bound) {
        prefs(context).edit().putBoolean(KEY_PUSH_STATUS, bound).apply();
    }
}
