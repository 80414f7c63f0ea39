/*
 * Immutable holder for a place, with its coordinates kept as strings. WebBridge.locate turns an
 * instance into JSON with Gson and passes it to the page's callback, so the field names are the
 * keys the page reads.
 */
package cn.calsaza.uikit.model;

/**
 * A located place: its administrative parts, address, name and coordinates.
 */
public class LocationInfo {
    private final String province;
    private final String city;
    private final String area;
    private final String address;
    private final String name;
    /**
     * Longitude and latitude are strings stored by the constructor as given; nothing here parses
     * them or checks their range.
     */
    private final String longitude;
    private final String latitude;

    public LocationInfo(String province, String city, String area, String address, String name,
                        String longitude, String latitude) {
        this.province = province;
        this.city = city;
        this.area = area;
        this.address = address;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
