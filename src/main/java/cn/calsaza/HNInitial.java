package cn.calsaza;

import android.app.Application;
import android.preference.PreferenceManager;

/**
 * The app's Application: the app-wide context and the holder of its settings.
 */
public class HNInitial extends Application {
    private static HNInitial singleton;

    public static HNInitial getSingleton() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
    }

    /**
     * A setting: the default-SharedPreferences value under the resource's name, else the resource.
     */
    public String getSetting(int stringRes) {
        String value = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getResources().getResourceEntryName(stringRes), null);
        return value != null ? value : getString(stringRes);
    }

    public String getGoogleServerKey() {
        return getSetting(R.string.google_server_key);
    }
}
