/*
 * Chat content of type LOCATION, holding a place's coordinates, name, address and map image
 * address, all as strings.
 */
package cn.calsaza.uikit.ui.chat.model;

/**
 * A location message: the place, its address and a map image of it.
 */
public class LocationChatContent extends ChatContent {
    private final String latitude;
    private final String longitude;
    private final String locationName;
    private final String locationAddress;
    private final String mapImage;

    /**
     * The avatar comes first here, before the place fields. Coordinates stay text, so a parsed
     * message with no content object carries empty strings rather than numbers.
     */
    public LocationChatContent(String avatar, String latitude, String longitude, String locationName,
                               String locationAddress, String mapImage) {
        super(ContentType.LOCATION, avatar);
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
        this.locationAddress = locationAddress;
        this.mapImage = mapImage;
    }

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
