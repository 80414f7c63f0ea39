package cn.calsaza.function.util;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The signed-in user's session cookies.
 */
public class CookieRealmHelper {
    /** Removes the session cookies, the signed-in user's. */
    public static void clearUserCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
    }
}
