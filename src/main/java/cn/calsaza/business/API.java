package cn.calsaza.business;

import cn.calsaza.HNInitial;
import cn.calsaza.R;

/**
 * The server's routes. The base URL is the setting {@code api_base_url} and ends with "/".
 */
public class API {
    private static final API INSTANCE = new API();

    public static API getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        String url = HNInitial.getSingleton().getSetting(R.string.api_base_url);
        return url.endsWith("/") ? url : url + "/";
    }

    public String getAppConfig() {
        return getBaseUrl() + "api/app/config";
    }
}
