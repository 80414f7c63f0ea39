/*
 * A plain mutable holder: each field is set through its setter after construction and read back
 * unchanged, with no checks on any value. The strings start as null and both coordinates as 0.0
 * until set.
 */
package cn.calsaza.nativeui.post.location;

/**
 * A place offered for sending: its name, address and coordinates.
 */
public class Location {
    private String locationName;
    private String address;
    /**
     * Degrees as passed in; no range is enforced.
     */
    private double latitude;
    private double longitude;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
