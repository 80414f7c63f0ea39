package cn.calsaza.function.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The web pages' cookies.
 */
public class CookieUtils {
    /** Removes every cookie the web pages hold. */
    public static void removeCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
