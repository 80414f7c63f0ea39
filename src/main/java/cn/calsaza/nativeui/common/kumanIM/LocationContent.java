/*
 * The place inside a location message's content, filled by Gson by field name; coordinates stay
 * strings, and the keys match what sendLocation writes (mapImage, locationAddress).
 */
package cn.calsaza.nativeui.common.kumanIM;

public class LocationContent {
    private String latitude;
    private String longitude;
    private String locationName;
    private String locationAddress;
    private String mapImage;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getMapImage() {
        return mapImage;
    }
}
