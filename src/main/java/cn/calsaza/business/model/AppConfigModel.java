package cn.calsaza.business.model;

/**
 * The app configuration the server gives (api/app/config).
 */
public class AppConfigModel {
    private String homeSkin;
    private String userIndex;
    private String currentMapType;

    public String getHomeSkin() {
        return homeSkin;
    }

    public String getUserIndex() {
        return userIndex;
    }

    /** "baidu", "amap" or "google". */
    public String getCurrentMapType() {
        return currentMapType;
    }
}
